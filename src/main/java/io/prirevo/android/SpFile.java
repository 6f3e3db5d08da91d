package io.prirevo.android;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import io.prirevo.android.utils.FilePathUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SpFile {

	public enum TYPE_FILTER {
		ALL, FILE, DIRECTORY;

		/**
		 * Maps 0 to ALL and 1 to FILE; any other value, such as 2 or -5, gives DIRECTORY.
		 */
		public static TYPE_FILTER fromInteger(int value) {
			TYPE_FILTER filter;
			switch (value) {
				case 0:
					filter = ALL;
					break;
				case 1:
					filter = FILE;
					break;
				default:
					filter = DIRECTORY;
					break;
			}
			return filter;
		}

		/**
		 * The match is exact and case-sensitive, so "file" or "" gives DIRECTORY; a null value
		 * throws NullPointerException from the string switch.
		 */
		public static TYPE_FILTER fromString(String value) {
			TYPE_FILTER filter;
			switch (value) {
				case "ALL":
					filter = ALL;
					break;
				case "FILE":
					filter = FILE;
					break;
				default:
					filter = DIRECTORY;
					break;
			}
			return filter;
		}
	}
	public enum FILE_TYPE {NONE, FILE, DIRECTORY, ASSET, DRAWABLE, EMULATOR_ASSETS, EMULATOR_DRAWABLE, RAU_ASSETS}
	public static final int NEED_PERMISSION_CODE = 1024;
	public static final String NEED_PERMISSION_NAME = "android.permission.WRITE_EXTERNAL_STORAGE";
	
	/**
	 * Null for ASSET and DRAWABLE objects, and for EMULATOR_DRAWABLE when no emulator path is
	 * found.
	 */
	private File currentFile = null;
	private AssetFileDescriptor assetCurrentFile = null;

	private Bitmap drawableFile = null;

	/**
	 * Stays 0 unless a drawable resource with the derived base name is found.
	 */
	int drawableCurrentFileId = 0;
	
	boolean isExternalPath = false;
	
	/**
	 * Builds a FILE entry named filename inside directory's File; copy and move use it to place a
	 * source's name inside a target directory.
	 */
	public SpFile(SpFile directory, String filename) {
		inputPath = filename;
		currentFile = new File(directory.currentFile, filename);
		fullPath = currentFile.getAbsolutePath();
		fileType = FILE_TYPE.FILE;
	}
	
	public SpFile(File file)
	{
		currentFile = file;
		inputPath = file.getPath();
		fullPath = file.getAbsolutePath();
		fileType = FILE_TYPE.FILE;
	}
	
	public SpFile(String path)
	{
		inputPath = path;
		if(inputPath.startsWith("assets://"))
		{
			fullPath = path;
			if(SpratAndroidActivity.getInstance() != null && SpratAndroidActivity.getInstance().isemulator){
				currentFile = new File(FilePathUtil.getEmulatorAssetsPath() + path.substring(9));
				fileType = FILE_TYPE.EMULATOR_ASSETS;
			}
			else {
				// On a device, a matching file under the RAU assets path takes priority over the
				// packaged asset of the same name.
				File rauFile = new File(FilePathUtil.getRAUAssetsPath() + path.substring(9));
				if (rauFile.exists()) {
					currentFile = rauFile;
					fileType = FILE_TYPE.RAU_ASSETS;
				}
				else
				{
					try {
						assetCurrentFile = SpratAndroidActivity.getInstance().getAssets().openFd(path.substring(9));
					} catch (IOException e) {
						// A missing packaged asset leaves assetCurrentFile null, and exists() then
						// reports false.
						e.printStackTrace();
						assetCurrentFile = null;
					}
					fileType = FILE_TYPE.ASSET;
				}
			}
		}
		else if(inputPath.startsWith("images://"))
		{
			fullPath = path;
			if(SpratAndroidActivity.getInstance() != null && SpratAndroidActivity.getInstance().isemulator){
				String drawablePath = SpBitmapRef.getEmulatorPath(SpratAndroidActivity.getInstance(), path);
				if (drawablePath != null)
					currentFile = new File(drawablePath);
				fileType = FILE_TYPE.EMULATOR_DRAWABLE;
			}
			else {
				String relativePath = path.substring(9);
				String baseName = relativePath.lastIndexOf('.') != -1 ? relativePath.substring(0, relativePath.lastIndexOf('.')) : relativePath;
				drawableCurrentFileId = 
						SpratAndroidActivity
							.getInstance()
							.getResources()
								.getIdentifier(baseName,"drawable",SpratAndroidActivity.getInstance().getPackageName());
								
				// getIdentifier returns 0 when no resource matches, so drawableFile stays null and
				// exists() and getSize() report a missing image.
				if(drawableCurrentFileId != 0)
					drawableFile = BitmapFactory.decodeResource(SpratAndroidActivity.getInstance().getResources(), drawableCurrentFileId);
				
				fileType = FILE_TYPE.DRAWABLE;
			}
		}
		else
		{
			// Paths that already contain the external storage root are kept as they are; any other
			// path, such as "save/a.txt", is resolved under FilePathUtil.getFileSavingPath().
			if (path.contains(Environment.getExternalStorageDirectory().toString()))
			{
				fullPath = path;
				currentFile = new File(fullPath);
			}
			else
			{
				fullPath = FilePathUtil.getFileSavingPath() + path;
				currentFile = new File(fullPath);
			}
			fileType = FILE_TYPE.FILE;
		}
	}
	
	public long getCreationDate() {
		// Returns the same last-modified timestamp that getModifiedDate reads, or -1 for any type
		// other than FILE.
		return fileType.equals(FILE_TYPE.FILE) ? currentFile.lastModified() : -1;
	}
	
	public long getModifiedDate() {
		long lastModifiedDate = -1;
		if (fileType.equals(FILE_TYPE.FILE))
		{
			try{
				lastModifiedDate = currentFile.lastModified();
			} catch (Exception e) {
			}
		}
		return lastModifiedDate;
	}
	
	public String getExtension() {
		// For "a.tar.gz" only the text after the last dot is returned ("gz"); a name with no dot
		// gives "".
		String name = getName();
		return (name.lastIndexOf(".") != -1 ? 
				name.substring(name.lastIndexOf(".") + 1, name.length()) : 
					"");
	}
	
	public String getName() {
		String name = "";
		if (fileType.equals(FILE_TYPE.FILE)) {
			name = fullPath.substring(fullPath.lastIndexOf("/") + 1,
					fullPath.length());
		} else {
			name = fullPath.replace("assets://", "").replace("images://", "");
			if (name.lastIndexOf("/") != -1) {
				name = name.substring(name.lastIndexOf("/") + 1, name.length());
			}
		}
		return name;
	}
	
	public SpFile getParent() {
		SpFile parent = null;
		if (fileType.equals(FILE_TYPE.FILE)) {
			parent = new SpFile(currentFile.getParentFile());
		}
		return parent;
	}
	
	public String getPath() {
		return inputPath;
	}
	
	public String getActualPath() {
		return fullPath;
	}
	
	/**
	 * Returns -1 when the size is unknown or the target is missing. For DRAWABLE it reports the
	 * decoded bitmap's pixel byte count, not the size of any file.
	 */
	public long getSize()
    {
        long size = -1;

        switch (fileType)
        {
            case ASSET:
                if (assetCurrentFile != null)
                    size = assetCurrentFile.getLength();
                break;
            case DRAWABLE:
                size = drawableFile != null ? drawableFile.getByteCount() : -1;
                break;
            case FILE:
            case EMULATOR_ASSETS:
            case EMULATOR_DRAWABLE:
			case RAU_ASSETS:
            	if (currentFile.exists())
            		size = currentFile.length();
                break;
            default:

                break;
        }

        return size;
    }
	
	public Vector<SpFile> getFiles(String filterName, int filterType) {
		return getFiles(filterName, TYPE_FILTER.fromInteger(filterType));
	}
	
	public Vector<SpFile> getFiles(String filterName, String filterType) {
		return getFiles(filterName, TYPE_FILTER.fromString(filterType));
	}
	
	/**
	 * Returns null for non-FILE objects and when listFiles gives null, for example when
	 * currentFile is not a directory. filterName is a case-sensitive substring test on each
	 * entry's name, and a null filterName matches every name.
	 */
	public Vector<SpFile> getFiles(String filterName, TYPE_FILTER filterType) {
		if (fileType.equals(FILE_TYPE.FILE)) {
			Vector<SpFile> tempFiles = new Vector<SpFile>();
			File[] currentFiles = currentFile.listFiles();
            if(currentFiles == null){
                return null;
            }
			File tmpFile;
            int filesSize = currentFiles.length;
			for (int i = 0; i < filesSize; i++) {
				tmpFile = currentFiles[i];
				if (filterType == TYPE_FILTER.ALL) {
					if (filterName != null) {
						if (tmpFile.getName().contains(filterName))
							tempFiles.add(new SpFile(tmpFile));
					} else {
						tempFiles.add(new SpFile(tmpFile));
					}
				} else if (filterType == TYPE_FILTER.DIRECTORY) {
					if (filterName != null) {
						if (tmpFile.getName().contains(filterName)
								&& tmpFile.isDirectory())
							tempFiles.add(new SpFile(tmpFile));
					} else if (tmpFile.isDirectory()) {
						tempFiles.add(new SpFile(tmpFile));
					}
				} else if (filterType == TYPE_FILTER.FILE) {
					if (filterName != null) {
						if (tmpFile.getName().contains(filterName)
								&& tmpFile.isFile())
							tempFiles.add(new SpFile(tmpFile));
					} else if (tmpFile.isFile()) {
						tempFiles.add(new SpFile(tmpFile));
					}
				}
			}
			return tempFiles;
		}
		return null;
	}
	
	/**
	 * The final branch covers DRAWABLE objects, which exist only when the bitmap was decoded.
	 */
	public boolean exists() {
		boolean returnValue = true;
		if (fileType.equals(FILE_TYPE.FILE) || fileType.equals(FILE_TYPE.EMULATOR_ASSETS) || fileType.equals(FILE_TYPE.EMULATOR_DRAWABLE)
				|| fileType.equals(FILE_TYPE.RAU_ASSETS)) {
			returnValue = currentFile.exists();
		} else if (fileType.equals(FILE_TYPE.ASSET)) {
			if (assetCurrentFile == null)
				returnValue = false;
		} else {
			if (drawableFile == null)
				returnValue = false;
		}
		return returnValue;
	}
	
	public boolean isDirectory() {
		return fileType.equals(FILE_TYPE.FILE) && currentFile.isDirectory();
	}
	
	public boolean isFile() {
		return fileType.equals(FILE_TYPE.FILE) && currentFile.isFile();
	}
	
	public boolean isWritable() {
		return fileType.equals(FILE_TYPE.FILE) && currentFile.canWrite();
	}
	
	/**
	 * Resolves toPath through the String constructor, so a relative path lands under the saving
	 * path.
	 */
	public boolean copy(String toPath) {
		if (SpratAndroidActivity.getInstance().checkPermission__N(
				SpFile.NEED_PERMISSION_NAME)) {
			return copy(new SpFile(toPath));
		}
		return false;
	}
	
	/**
	 * Target rules depend on the source. A directory needs a missing or existing directory target,
	 * and an existing plain-file target returns false. A file overwrites an existing file target,
	 * or is copied into an existing directory under its own name.
	 */
	public boolean copy(SpFile toFile) {
		boolean successCopy = false;
		if (SpratAndroidActivity.getInstance().checkPermission__N(
				SpFile.NEED_PERMISSION_NAME)) {
			if (fileType.equals(FILE_TYPE.FILE)) {
				if (currentFile.isDirectory()) {
					boolean haveDirectory = false;
					// createDirectory with parents builds the whole target chain before its
					// contents are copied.
					if (!toFile.exists()) {
						haveDirectory = toFile.createDirectory(true);
					} else {
						if (toFile.isDirectory()) {
							haveDirectory = true;
						} else {
							return successCopy;
						}
					}
					if (haveDirectory) {
						successCopy = copyDirectory(this, toFile);
					}
				} else if (currentFile.isFile()) {
					boolean haveFile = false;
					if (!toFile.exists()) {
						haveFile = toFile.createFile(true);
					} else {
						if (toFile.isFile()) {
							haveFile = true;
						} else {
							toFile = new SpFile(toFile, getName());
							haveFile = toFile.createFile(true);
						}
					}
					if (haveFile) {
						successCopy = copyFile(this, toFile);
					}
				}
			} else if (fileType.equals(FILE_TYPE.ASSET) && assetCurrentFile != null) {
				int n = 0;

				// createNewFile returns false when the file already exists, so an existing target
				// file makes this branch skip the copy and return false.
				if (toFile.exists() && toFile.isDirectory()) {
					toFile = new SpFile(toFile, getName());
				}

				if (toFile.createFile(true)) {
					// Streams the asset's bytes in 1024-byte chunks; the try-with-resources closes
					// both streams even if read or write throws.
					try (FileInputStream inf = assetCurrentFile.createInputStream();
							FileOutputStream outf = new FileOutputStream(toFile.getCurrentFile(), false)) {
						byte[] buf = new byte[1024];
						while ((n = inf.read(buf)) > 0) {
							outf.write(buf, 0, n);
						}

						outf.flush();
						inf.close();
						outf.close();

						successCopy = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (fileType.equals(FILE_TYPE.DRAWABLE)
					&& drawableFile != null) {
				ByteArrayOutputStream bs;

				if (toFile.exists() && toFile.isDirectory()) {
					toFile = new SpFile(toFile, getName());
				}

				if (toFile.createFile(true)) {

					try {
						bs = new ByteArrayOutputStream();
						// The bitmap is re-encoded as PNG whatever the target's name is; PNG is
						// lossless, so the quality argument of 0 does not reduce fidelity.
						drawableFile.compress(Bitmap.CompressFormat.PNG, 0, bs);
						byte[] bitmapdata = bs.toByteArray();
						try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
								toFile.getCurrentFile(), false))) {

							bos.write(bitmapdata);

							bos.flush();
							bos.close();
						}
						bs.close();
						successCopy = true;
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			} else if (fileType.equals(FILE_TYPE.EMULATOR_ASSETS) || fileType.equals(FILE_TYPE.EMULATOR_DRAWABLE)
					|| fileType.equals(FILE_TYPE.RAU_ASSETS)) {

				boolean haveFile = false;
				if (!toFile.exists()) {
					haveFile = toFile.createFile(true);
				} else {
					if (toFile.isFile()) {
						haveFile = true;
					} else {
						toFile = new SpFile(toFile, getName());
						haveFile = toFile.createFile(true);
					}
				}
				if (haveFile) {
					successCopy = copyFile(this, toFile);
				}
			}
		}
		return successCopy;
	}
	
	/**
	 * Walks the tree depth-first, creating each subdirectory before recursing into it. Returns
	 * true once the top listing succeeds, whatever happens to each child copy.
	 */
	private boolean copyDirectory(SpFile fromDirectory, SpFile toDirectory) {
		Vector<SpFile> tmpFiles = fromDirectory.getFiles(null, TYPE_FILTER.ALL);
		if (tmpFiles == null) {
			return false;
		}
		SpFile tmpFile, toFile;
		int vectorSize = tmpFiles.size();
		for (int i = 0; i < vectorSize; i++) {
			tmpFile = tmpFiles.get(i);
			if (tmpFile.isFile()) {
				toFile = new SpFile(toDirectory, tmpFile.getName());
				// Without parents and via createNewFile, a file already present in the target is
				// left untouched.
				if (toFile.createFile(false)) {
					copyFile(tmpFile, toFile);
				}
			} else if (tmpFile.isDirectory()) {
				SpFile tmpToDirectory = new SpFile(toDirectory, tmpFile.getName());
				if (tmpToDirectory.createDirectory(true)) {
					copyDirectory(tmpFile, tmpToDirectory);
				}
			}
		}
		return true;
	}
	
	/**
	 * Both sides must be FILE-type regular files; the target is opened with append false, so its
	 * content is replaced.
	 */
	private boolean copyFile(SpFile fromFile, SpFile toFile) {
		boolean successCopy = false;
		if (fromFile.isFile() && toFile.isFile()) {
			int n = 0;
			try (FileInputStream fis = new FileInputStream(fromFile.getCurrentFile());
					FileOutputStream fos = new FileOutputStream(toFile.getCurrentFile(), false)) {
				byte[] buf = new byte[1024];
				while ((n = fis.read(buf)) > 0)
					fos.write(buf, 0, n);
				fis.close();
				fos.close();
				successCopy = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return successCopy;
	}
	
	/**
	 * Copies until read returns 0 or -1 and neither flushes nor closes either stream, so the
	 * caller owns both.
	 */
	public void copyStream(FileInputStream is, FileOutputStream os) throws IOException 
	{
		int len; 
		byte[] buf = new byte[1024]; 
		while((len = is.read(buf)) > 0)  
		{
			os.write(buf, 0, len); 
		}
	} 
	
	/**
	 * Without isDeep, File.delete fails on a non-empty directory and this returns false.
	 */
	public boolean remove(boolean isDeep) {
		if (fileType.equals(FILE_TYPE.FILE) && SpratAndroidActivity.getInstance().checkPermission__N(SpFile.NEED_PERMISSION_NAME)
			&& currentFile.exists() ) {
			if (currentFile.isDirectory() && isDeep) {
				return remove(this);
			} else {
				return currentFile.delete();
			}
		}
		return false;
	}
	
	/**
	 * Deletes children before their parent, since a directory must be empty to be deleted.
	 * Failures on children are ignored; only the final delete decides the result.
	 */
	private boolean remove(SpFile tmpDirectory) {
		if (tmpDirectory.isDirectory()) {
			Vector<SpFile> tmpFiles = tmpDirectory.getFiles(null, TYPE_FILTER.ALL);
			SpFile tmpFile;
			if (tmpFiles != null) {
				int vectorSize = tmpFiles.size();
				for (int i = 0; i < vectorSize; i++) {
					tmpFile = tmpFiles.get(i);
					remove(tmpFile);
				}
			}
		}
		return tmpDirectory.getCurrentFile().delete();
	}

	public boolean move(String path) {
		boolean successMove = false;
		if (fileType.equals(FILE_TYPE.FILE) && SpratAndroidActivity.getInstance().checkPermission__N(SpFile.NEED_PERMISSION_NAME)) {
			File file = new File(path);
			// For a file source, an existing directory target receives the file under its own
			// name, and an existing file target is deleted first. A missing target path is created
			// as a directory, and the file is moved inside it.
			if (currentFile.isFile()) {
				if (file.exists()) {
					if (file.isDirectory()) {
						file = new File(file, getName());
					} else {
						file.delete();
					}
				} else {
					file.mkdirs();
					file = new File(file, getName());
				}
			} else if (currentFile.isDirectory() && file.exists()) {
				if (!file.isDirectory()) {
					return successMove;
				}
				file = new File(file, getName());
			}
			// On success the paths and currentFile follow the move.
			if (currentFile.renameTo(file)) {
				currentFile = file;
				inputPath = file.getPath();
				fullPath = file.getAbsolutePath();
				successMove = true;
			}
		}
		return successMove;
	}
	
	public boolean rename(String name) {
		boolean successRename = false;
		if (fileType.equals(FILE_TYPE.FILE) && SpratAndroidActivity.getInstance().checkPermission__N(SpFile.NEED_PERMISSION_NAME)) {
			// Only the last path segment changes: fullPath "/d/a.txt" with name "b.txt" becomes
			// "/d/b.txt".
			String newFilePath = fullPath.substring(0,
					fullPath.lastIndexOf("/") + 1)
					+ name;
			if (currentFile.renameTo(new File(newFilePath))) {
				currentFile = new File(newFilePath);
				// When inputPath has no "/", lastIndexOf gives -1, the kept prefix is empty, and
				// inputPath becomes just the new name.
				inputPath = inputPath.substring(0, inputPath.lastIndexOf("/") + 1) + name;
				fullPath = newFilePath;
				successRename = true;
			}
		}
		return successRename;
	}
	
	public boolean createDirectory(boolean needParents) {
		// Short-circuit order means the permission check runs only for FILE objects. mkdirs and
		// mkdir both return false if the directory already exists.
		return fileType
				.equals(FILE_TYPE.FILE)
				&& SpratAndroidActivity
						.getInstance()
						.checkPermission__N(SpFile.NEED_PERMISSION_NAME)
				&& (needParents ? currentFile.mkdirs() : currentFile.mkdir());
	}
	
	public boolean createFile(boolean needParents) {
		boolean createdFile = false;
		if (fileType.equals(FILE_TYPE.FILE)
				&& SpratAndroidActivity.getInstance().checkPermission__N(
						SpFile.NEED_PERMISSION_NAME)) {
			String parentFullPath = "";
			try {
				if (needParents) {
					// The parent is the text of fullPath before the last "/", created with mkdirs
					// when missing.
					parentFullPath = fullPath.substring(0,
							fullPath.lastIndexOf("/"));
					File parentFile = new File(parentFullPath);
					if (!parentFile.exists())
						parentFile.mkdirs();
				}
				// Returns false when the file already exists; any IOException also leaves the
				// result false.
				createdFile = currentFile.createNewFile();

			} catch (IOException e) {
			}
		}
		return createdFile;
	}
	
	/**
	 * Set by every constructor and read by nearly every method to choose a backing handle.
	 */
	private FILE_TYPE fileType = FILE_TYPE.NONE;

	/**
	 * inputPath keeps the caller's path as given, while fullPath holds the resolved one; move and
	 * rename update both.
	 */
	private String inputPath = null;
	private String fullPath = null;
	
	public boolean isAsset() {
		return fileType.equals(FILE_TYPE.ASSET) || fileType.equals(FILE_TYPE.EMULATOR_ASSETS)
				|| fileType.equals(FILE_TYPE.RAU_ASSETS);
	}
	
	public boolean isResource() {
		return fileType.equals(FILE_TYPE.DRAWABLE) || fileType.equals(FILE_TYPE.EMULATOR_DRAWABLE);
	}
	public File getCurrentFile(){return currentFile;}
}
