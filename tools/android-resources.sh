#!/usr/bin/env bash
# Build step run by the pom (generate-sources): pulls classes.jar and res/ out of each AndroidX AAR that
# maven-dependency-plugin copied to <target>/aars, links the app's and the libraries' resources with
# Debian's aapt into <target>/resources.ap_ with one R class for the app and each library package, and
# writes BuildConfig and the test_config.properties through which Robolectric finds the resources.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-unpacked
classes=$target/aar-classes
generated=$target/generated-sources/android
config=$target/robolectric-config/com/android/tools
rm -rf "$work" "$classes" "$generated" "$config"
mkdir -p "$work" "$classes" "$generated" "$config"

# The framework (API 29) also lacks the API 34 flag specialUse of android:foregroundServiceType, so
# aapt links a copy of the manifest without that attribute.
manifest=$target/aapt-manifest/AndroidManifest.xml
mkdir -p "$(dirname "$manifest")"
sed 's/ *android:foregroundServiceType="[^"]*"//' "$root/src/main/AndroidManifest.xml" > "$manifest"

resources=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$work/$name" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true
  if [ -f "$work/$name/classes.jar" ]; then
    unzip -q -o "$work/$name/classes.jar" -d "$classes"
  fi
  if [ -d "$work/$name/res" ]; then
    # This aapt reads ids only in their <item type="id"> form, and its framework (API 29) lacks the
    # API 31 attribute android:lStar.
    find "$work/$name/res" -name '*.xml' -path '*/values*' -exec sed -i \
      -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' -e '/<attr name="android:lStar"\/>/d' {} +
    resources+=(-S "$work/$name/res")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -n 1)
  if [ -n "$package" ]; then
    packages+=("$package")
  fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -S "$root/src/main/res" "${resources[@]}" \
  -I "$framework" -J "$generated" -F "$target/resources.ap_" --extra-packages "$extra"

cat > "$generated/com/synovia/callpointer/BuildConfig.java" <<JAVA
package com.synovia.callpointer;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.synovia.callpointer";
}
JAVA

cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.synovia.callpointer
PROPS
