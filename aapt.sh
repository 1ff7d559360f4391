#!/usr/bin/env bash
# Unpacks the support library AARs that Maven copied to target/, puts their classes beside the
# app's, and links the app's resources with theirs: R.java for the app and for each AAR's package,
# and the resource APK that Robolectric loads. The app's library packages get their own R too.
set -e
cd "$(dirname "$0")"
out=target; res=(-S src/main/res); pkgs=(ecommerce.plobalapps.shopify privaza.android.baselib)
unpack() { # aar-dir classes-dir
  for a in "$1"/*.aar; do
    d="${a%.aar}"; mkdir -p "$d" "$2"
    (cd "$d" && jar xf "$OLDPWD/$a")
    [ -f "$d/classes.jar" ] && (cd "$2" && jar xf "$OLDPWD/$d/classes.jar")
  done
}
unpack "$out/aars" "$out/classes"
[ -d "$out/test-aars" ] && unpack "$out/test-aars" "$out/test-classes"
for d in "$out"/aars/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/resources.ap_"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=veldaza.android.app
P
