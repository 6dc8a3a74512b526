#!/usr/bin/env bash
# Build step (exec-maven-plugin): unpacks the AARs that maven-dependency-plugin copied to TARGET/aars, their classes.jar
# and libs/*.jar into TARGET/classes. In main mode it also copies their res/ (made readable by aapt v1: fix-res.py),
# runs Debian's aapt over the app's manifest and res with them, and compiles the R classes (the app's, and each
# library's from RGen.java) into TARGET/classes, beside Robolectric's test_config.properties.
# Usage: android-prepare.sh main|test TARGET
set -euo pipefail
mode=$1
T=$2
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
if [ "$mode" = main ] && { ! command -v aapt >/dev/null || [ ! -f $FW ]; }; then
  apt-get install -y aapt android-framework-res >/dev/null
fi
mkdir -p "$T/classes"

unz() { unzip -q -o "$@" || [ $? -eq 11 ]; }   # 11: an excluded name was absent

aarstamp=$( (ls -l "$T/aars"; cat "$ROOT/build/tools/fix-res.py" "$0") | md5sum)
if [ "$(cat "$T/aars.stamp" 2>/dev/null)" != "$aarstamp" ]; then
  rm -rf "$T/aar-res" "$T/aar-meta" "$T/aar-tmp"
  mkdir -p "$T/aar-res" "$T/aar-meta"
  for aar in "$T"/aars/*.aar; do
    n=$(basename "$aar" .aar)
    tmp=$T/aar-tmp/$n
    mkdir -p "$tmp"
    unz "$aar" -d "$tmp"
    [ ! -f "$tmp/classes.jar" ] || unz "$tmp/classes.jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF' '*module-info.class'
    for j in "$tmp"/libs/*.jar; do
      [ ! -f "$j" ] || unz "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF' '*module-info.class'
    done
    if [ "$mode" = main ] && [ -f "$tmp/R.txt" ]; then
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 > "$T/aar-meta/$n.pkg"
      cp "$tmp/R.txt" "$T/aar-meta/$n.txt"
      if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
        mkdir -p "$T/aar-res/$n"
        for d in "$tmp"/res/*/; do
          b=$(basename "$d")
          # API 30+ folders name framework resources that API 29's framework-res lacks; layouts (Glance's) name none.
          [[ $b =~ -v(3[0-9]|[4-9][0-9])($|-) && $b != layout-* ]] || cp -r "$d" "$T/aar-res/$n/"
        done
      fi
    fi
  done
  rm -rf "$T/aar-tmp"
  [ "$mode" != main ] || python3 "$ROOT/build/tools/fix-res.py" "$T/aar-res"
  echo "$aarstamp" > "$T/aars.stamp"
  rm -f "$T/res.stamp"
fi
[ "$mode" = main ] || exit 0

mkdir -p "$ROOT/src/main/res"
resstamp=$( (echo "$aarstamp"; cat "$ROOT/build/tools/RGen.java"; find "$ROOT/src/main/res" "$ROOT/src/main/AndroidManifest.xml" -printf '%p %T@ %s\n' | sort) | md5sum)
[ "$(cat "$T/res.stamp" 2>/dev/null)" != "$resstamp" ] || exit 0
rm -rf "$T/generated-r" "$T/rtxt"
mkdir -p "$T/generated-r" "$T/rtxt"
libres=()
for d in "$T"/aar-res/*/; do libres+=(-S "$d"); done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$ROOT/src/main/res" "${libres[@]}" -I $FW -J "$T/generated-r" --output-text-symbols "$T/rtxt" \
  -F "$T/resources.ap_" --min-sdk-version 24 --target-sdk-version 34
java "$ROOT/build/tools/RGen.java" "$T/rtxt/R.txt" "$T/aar-meta" "$T/generated-r"
javac -nowarn -d "$T/classes" $(find "$T/generated-r" -name '*.java')
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$ROOT/src/main/AndroidManifest.xml" | head -1)
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_resources=$ROOT/src/main/res
android_merged_assets=$ROOT/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$pkg
PROPS
echo "$resstamp" > "$T/res.stamp"
