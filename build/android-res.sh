#!/bin/bash
# Unpacks the AARs Maven copied (target/aar: provided, target/aar-test: test scope): their classes go
# to target/classes or target/test-classes, the provided ones' res/ folders to aapt, which makes R
# and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
res=()
unpack() { # AAR, folder for its classes
  local dir="${1%.aar}"
  rm -rf "$dir"; mkdir -p "$dir" "$2"
  (cd "$dir" && jar xf "$OLDPWD/$1")
  [ -f "$dir/classes.jar" ] && (cd "$2" && jar xf "$OLDPWD/$dir/classes.jar")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
}
for aar in target/aar/*.aar; do unpack "$aar" target/classes; done
for aar in target/aar-test/*.aar; do [ -e "$aar" ] && unpack "$aar" target/test-classes; done
rm -rf target/classes/META-INF target/test-classes/META-INF
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --custom-package me.welvelor.hummingbird \
  --extra-packages me.welvelor.hekrsdk:android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.mediacompat:android.support.constraint \
  -F target/resources.ap_
# The given me/welvelor/hummingbird/Manifest.java holds the permission names; aapt's copy would clash.
rm -f target/generated-sources/r/me/welvelor/hummingbird/Manifest.java
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=me.welvelor.hummingbird
PROPS
