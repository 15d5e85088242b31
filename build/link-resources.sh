#!/usr/bin/env bash
# Puts the support AARs' classes on the class path (target/classes) and links the app's resources
# with theirs through Debian's aapt: R.java for the app and each library package, and the
# resources apk that Robolectric reads.
set -e
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res) pkgs=()
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=lorsarix.beautyplus.beautysefliecamera.sweet.beauty.camera
PROPS
echo "$PWD/$t/classes:$(cat $t/deps.txt)" > $t/cp.txt
