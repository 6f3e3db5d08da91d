#!/usr/bin/env bash
# Does for the Maven build what Maven can't: unpacks the support library AARs (copied to
# target/aar/{main,test}) onto the class paths, makes R and the binary resources with Debian's
# aapt, and builds the engine stand-in's JNI library (stubs/jni) with gcc.
# Arguments: the build directory and the JDK's home.
set -euo pipefail
target=$1; jdk=$2
cd "$(dirname "$0")/.."
res=(); packages=io.intercom.android.sdk
for scope in main test; do
  classes=$target/classes; [ $scope = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ $scope = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
  done
done
mkdir -p "$target/generated-sources/r" "$target/native"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$packages"
# The app keeps its own Manifest class in src/main.
rm -f "$target/generated-sources/r/io/prirevo/sample/selfservice/Manifest.java"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/libsprat.so" stubs/jni/sprat.c
