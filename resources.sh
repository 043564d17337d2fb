#!/bin/bash
# Compiles the app's and the androidx libraries' resources with aapt: R.java for each package and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
aar=target/aar
for f in $aar/*.aar; do d=${f%.aar}; mkdir -p "$d"; unzip -qo "$f" -d "$d" -x "*.txt" "META-INF/*" 2>/dev/null || true; done
# this aapt knows neither android:lStar (API 31) nor the short <id/> tag that newer libraries use
sed -i -e 's#<attr name="android:lStar"/>##' -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' $aar/*/res/values/values.xml 2>/dev/null || true
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $aar/*/AndroidManifest.xml | sort -u | paste -sd:)
res=()
for d in $aar/*/res; do res+=(-S "$d"); done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.obdetor.filesecure.android.lite
EOT
