package io.prirevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import io.prirevo.android.utils.FilePathUtil;
import io.prirevo.sample.selfservice.A;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpFileTest {

    private A activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(A.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(SpFile.NEED_PERMISSION_NAME);
    }

    private static void write(SpFile f, String text) throws Exception {
        Files.write(f.getCurrentFile().toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * A TreeSet sorts the names, so the assertions do not depend on listing order.
     */
    private static Set<String> names(Vector<SpFile> files) {
        Set<String> names = new TreeSet<String>();
        for (SpFile f : files) names.add(f.getName());
        return names;
    }

    @Test
    public void fileApiFromTheStart() throws Exception {
        SpFile dir = new SpFile("docs");
        // A relative path is appended directly to FilePathUtil.getFileSavingPath().
        assertEquals(FilePathUtil.getFileSavingPath() + "docs", dir.getActualPath());
        // createDirectory(true) is used where parents may be missing, as with tree/one/two below;
        // createDirectory(false) is used where the parent already exists.
        assertTrue(dir.createDirectory(true));
        SpFile file = new SpFile("docs/notes.txt");
        assertTrue(file.createFile(true));
        write(file, "hello");
        assertEquals("notes.txt", file.getName());
        assertEquals("txt", file.getExtension());
        // "hello" is five bytes in UTF-8.
        assertEquals(5, file.getSize());
        assertTrue(file.getModifiedDate() > 0);
        assertEquals(dir.getActualPath(), file.getParent().getActualPath());
        assertTrue(file.isFile() && !file.isDirectory() && file.isWritable() && dir.isDirectory());

        SpFile sub = new SpFile("docs/sub");
        assertTrue(sub.createDirectory(false));
        // move takes the destination directory's actual path. The same SpFile then points at the
        // moved file, and its size is kept.
        assertTrue(file.move(sub.getActualPath()));
        assertEquals(sub.getActualPath() + "/notes.txt", file.getActualPath());
        assertEquals(5, file.getSize());
        SpFile moved = new SpFile("docs/sub/notes.txt");
        // rename works in place: this object now reports the new relative path, and the old name
        // no longer exists.
        assertTrue(moved.rename("memo.txt"));
        assertTrue(moved.exists());
        assertEquals("docs/sub/memo.txt", moved.getPath());
        // copy takes its target as a relative path, the same way the constructor does.
        assertTrue(new SpFile("docs/sub/memo.txt").copy("docs/copy.txt"));
        assertEquals("hello", read(new SpFile("docs/copy.txt").getActualPath()));
        assertFalse(new SpFile("docs/sub/notes.txt").exists());

        // remove(false) fails on a directory that still holds entries. remove(true) deletes the
        // directory together with its contents.
        assertFalse(dir.remove(false));
        assertTrue(dir.remove(true));
        assertFalse(dir.exists());

        SpFile icon = new SpFile("images://icon.png");
        assertTrue(icon.exists() && icon.isResource());
        assertTrue(icon.getSize() > 0);
        assertTrue(new SpFile("images://icon").exists());
        assertFalse(new SpFile("images://nothing.png").exists());

        SpFile asset = new SpFile("assets://sample.txt");
        assertTrue(asset.exists() && asset.isAsset());
        // "packaged asset\n" is 8 + 1 + 5 + 1 = 15 bytes.
        assertEquals(15, asset.getSize());
        assertTrue(asset.copy("asset.txt"));
        assertEquals("packaged asset\n", read(new SpFile("asset.txt").getActualPath()));
        SpFile missing = new SpFile("assets://missing.txt");
        assertFalse(missing.exists());
        // A missing asset reports size -1.
        assertEquals(-1, missing.getSize());
    }

    @Test
    public void getFilesFiltersByNameAndType() throws Exception {
        SpFile root = new SpFile("list");
        root.createDirectory(true);
        new SpFile("list/a.txt").createFile(false);
        new SpFile("list/b.log").createFile(false);
        new SpFile("list/adir").createDirectory(false);
        new SpFile("list/bdir").createDirectory(false);

        // The type filter can be a name ("ALL", "DIRECTORY", "FILE") or a number. With a prefix, 0
        // keeps both kinds, 1 keeps files only and 2 keeps directories only.
        assertEquals("[a.txt, adir, b.log, bdir]", names(root.getFiles(null, "ALL")).toString());
        assertEquals("[adir, bdir]", names(root.getFiles(null, "DIRECTORY")).toString());
        assertEquals("[a.txt, b.log]", names(root.getFiles(null, "FILE")).toString());
        assertEquals("[a.txt, adir]", names(root.getFiles("a", 0)).toString());
        assertEquals("[a.txt]", names(root.getFiles("a", 1)).toString());
        assertEquals("[bdir]", names(root.getFiles("b", 2)).toString());
        // Listing a plain file returns null.
        assertNull(new SpFile("list/a.txt").getFiles(null, "ALL"));
    }

    @Test
    public void copiesADirectoryTree() throws Exception {
        new SpFile("tree/one/two").createDirectory(true);
        SpFile leaf = new SpFile("tree/one/two/leaf.txt");
        leaf.createFile(false);
        write(leaf, "leaf");
        SpFile top = new SpFile("tree/top.txt");
        top.createFile(false);
        write(top, "top");

        // Copying a directory copies its nested directories and files.
        assertTrue(new SpFile("tree").copy("copied"));
        assertEquals("top", read(new SpFile("copied/top.txt").getActualPath()));
        assertEquals("leaf", read(new SpFile("copied/one/two/leaf.txt").getActualPath()));
    }

    @Test
    public void everyWriteAnswersFalseWithoutThePermission() throws Exception {
        SpFile file = new SpFile("kept.txt");
        file.createFile(false);
        // The permission is denied only after kept.txt exists, so every write below has a real
        // file to act on.
        shadowOf(activity.getApplication()).denyPermissions(SpFile.NEED_PERMISSION_NAME);

        assertFalse(new SpFile("newdir").createDirectory(true));
        assertFalse(new SpFile("new.txt").createFile(true));
        assertFalse(file.copy("other.txt"));
        assertFalse(file.move(new SpFile("dest").getActualPath()));
        assertFalse(file.rename("renamed.txt"));
        assertFalse(file.remove(true));
        // The failed remove leaves the file in place. The failed writes also request the
        // permission with NEED_PERMISSION_CODE.
        assertTrue(file.exists());
        assertEquals(SpFile.NEED_PERMISSION_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
