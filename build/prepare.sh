#!/usr/bin/env bash
# Run by Maven in generate-sources. Puts the sources to build into target/build-src (src/main/java
# less the files named in $1), the classes of each AAR into target/classes (test AARs into
# target/test-classes), makes the R classes with Debian's aapt and tells Robolectric where the
# resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# Sources: everything under src/main/java but the files not built yet.
rm -rf $T/build-src
cp -r src/main/java $T/build-src
for f in $1; do rm -f "$T/build-src/$f"; done

# AAR classes and resources.
mkdir -p $T/classes $T/test-classes $T/aar-res
unpack() { # aar, classes folder
  local aar=$1 out=$2 tmp
  tmp=$(mktemp -d)
  unzip -q -o "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$out"
    # Kotlin finds an AAR's top-level functions (asLiveData, viewModelScope) through its module file.
    [ -f "$jar" ] && { unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$out" 2>/dev/null || true; }
  done
  local name
  name=$(basename "$aar" .aar)
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    rm -rf "$T/aar-res/$name"
    mkdir -p "$T/aar-res/$name"
    cp -r "$tmp/res" "$T/aar-res/$name/res"
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 > "$T/aar-res/$name/package"
  fi
  rm -rf "$tmp"
}
if [ ! -f $T/aars.done ] || [ -n "$(find $T/aars $T/test-aars -newer $T/aars.done -name '*.aar' 2>/dev/null)" ]; then
  for aar in $T/aars/*.aar; do unpack "$aar" $T/classes; done
  for aar in $T/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/test-classes; done
  rm -rf $T/test-aar-res
  # aapt 1 refuses three things newer AARs write in res/values: patch a copy.
  find $T/aar-res -path '*/values*/*.xml' -print0 | xargs -0 perl -0pi -e '
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<id name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    s{(<attr name="android:[^"]+")\s+format="[^"]*"\s*/>}{$1/>}g;
    s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
    s{(<attr name="android:[^"]+")\s+format="[^"]*"\s*>}{$1>}g;
    s{<dimen name="([^"]+)">([0-9.]+)%</dimen>}{<item name="$1" type="fraction">$2%</item>}g;'
  touch $T/aars.done
fi

# Every @+id/ any res folder uses, declared once, since aapt 1 can't resolve a forward @id/.
mkdir -p $T/ids-res/values
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res $T/aar-res 2>/dev/null || true; } | sed 's/@+id\///' | sort -u |
    while read -r id; do echo "  <item type=\"id\" name=\"$id\"/>"; done
  echo '</resources>'
} > $T/ids-res/values/ids.xml

# R classes: the app's, and those of the libraries whose classes read their own R.
# A library's R may be read from another package's classes (appcompat's widgets read
# androidx.appcompat.resources.R), so look in all classes once.
read_r=$(grep -rhoaE '[A-Za-z0-9_/]+/R\$[a-z]+' $T/classes --include='*.class' 2>/dev/null | sed 's|/R\$.*||' | sort -u)
extra=()
for dir in $T/aar-res/*/; do
  pkg=$(cat "$dir/package")
  path=${pkg//.//}
  if grep -qxF "$path" <<<"$read_r"; then
    extra+=("$pkg")
  fi
done
res_args=()
[ -d src/main/res ] && res_args+=(-S src/main/res)
for dir in $T/aar-res/*/; do res_args+=(-S "$dir/res"); done
res_args+=(-S $T/ids-res)
rm -rf $T/generated-r
mkdir -p $T/generated-r
extra_arg=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  "${res_args[@]}" $([ -d src/main/assets ] && echo "-A src/main/assets") --custom-package com.melvinia.beacon.ui \
  --extra-packages "$extra_arg" -J $T/generated-r -F $T/resources.ap_
find $T/generated-r -name R.java | grep -v '^target/generated-r/com/melvinia/beacon/ui/' |
  xargs perl -pi -e 's/public static final int /public static int /'
find $T/generated-r -name R.java > $T/r-files.txt
javac -nowarn -d $T/classes @$T/r-files.txt

# Where Robolectric finds the manifest, assets and resources.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.melvinia.beacon.ui
EOF
