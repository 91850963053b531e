#!/usr/bin/env bash
# Makes R.java and the resource package with Debian's aapt, and tells Robolectric where they are.
# Called by Maven in generate-sources; the one argument is the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")"
framework="$1"
mkdir -p target/generated-sources/r target/classes/com/android/tools
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -I "$framework" \
    -J target/generated-sources/r -F target/resources.ap_
# src/main/java holds its own Manifest.java (the permission names): keep one copy only.
rm -f target/generated-sources/r/belrato/com/tp/Manifest.java
cat > target/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=belrato.com.tp
PROPS
