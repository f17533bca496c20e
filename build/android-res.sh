#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: unpack the AARs that
# maven-dependency-plugin copied into target/aar, link the resources with Debian's aapt2 into
# R classes and a resource table for Robolectric, and build the native stand-ins of stubs/native.
set -euo pipefail
target=$1
base=$2
aar=$target/aar
work=$target/android-res
gen=$target/generated-sources/r
mkdir -p "$work/compiled" "$work/x" "$target/classes" "$target/test-classes" "$gen" "$target/native"

# 1. Classes: each AAR's classes.jar (and libs/*.jar) into target/classes; the test-only monitor
#    AAR into target/test-classes; framework resources of API 31 for aapt2's -I.
packages=()
for f in "$aar"/*.aar; do
  name=$(basename "$f" .aar)
  dir=$work/x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$f" -d "$dir"
  fi
  dest=$target/classes
  [ "$name" = test-monitor ] && dest=$target/test-classes
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
  [ "$name" = test-monitor ] && continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$work/compiled/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$work/compiled/$name.zip"
    packages+=("$pkg")
  fi
done
for j in "$aar"/kotlinx-*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$target/classes"; done
if [ ! -f "$work/framework.apk" ]; then
  mkdir -p "$work/fw" && unzip -q -o "$aar/framework-12.jar" AndroidManifest.xml resources.arsc -d "$work/fw"
  (cd "$work/fw" && zip -q -0 ../framework.apk AndroidManifest.xml resources.arsc)
fi

# 2. Resources: the app's res, linked with every AAR's, gives R for the app and each library
#    package. Numeric ids written in the code keep their values through src/main/stable-ids.txt.
rm -f "$work/app.zip"
if [ -d "$base/src/main/res" ]; then
  aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"
fi
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$gen" && mkdir -p "$gen"
aapt2 link -o "$work/resources.ap_" -I "$work/framework.apk" \
  --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay --warn-manifest-validation -A "$base/src/main/assets" \
  --stable-ids "$base/src/main/stable-ids.txt" \
  --java "$gen" --extra-packages "$extra" \
  "$work"/compiled/*.zip $( [ -f "$work/app.zip" ] && echo "$work/app.zip" )

# 3. Robolectric finds the linked resources through this file on the class path.
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$work/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.evrarel.jalnonor
PROPS

# 4. Native stand-ins (stubs/native/<lib>.c -> target/native/lib<lib>.so) for System.loadLibrary.
jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in "$base"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  lib=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$target/native/lib$lib.so" "$c"
done
