#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars (classes into target/classes, the
# test AARs' classes into target/test-classes), then has aapt make R for the app, the AARs'
# packages and the project's own library packages, and tells Robolectric where the resources are.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/test-classes/com/android/tools
res_args=()
pkgs=()
unpack() { # aar, classes dir (only the main AARs' res/ goes to aapt)
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar); dir=$T/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  fi
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qo "$j" -d "$out"; }
  done
  if [ "$out" = $T/classes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for a in $T/aars/*.aar; do [ -f "$a" ] && unpack "$a" $T/classes; done
for a in $T/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done
own=com.youdao.community:com.youdao.coursenaive:com.youdao.publish:com.youdao.qanda:com.youdao.ydchatroom:com.youdao.ydliveplayer:com.youdao.ydvoicetranslator:com.qihoo.appstore.updatelib:com.youdao.ydplayerview:com.youdao.luna.ydpaylib:com.youdao.luna.sslerrormanagerlib
extra=$(IFS=:; echo "${pkgs[*]}"):$own
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=com.youdao.dict
P
# the permission names stand in src/main/java/com/youdao/dict/Manifest.java
rm -f $T/generated-sources/r/com/youdao/dict/Manifest.java
# the given com/qihoo/appstore/updatelib/R.java (another build's ids) stays out, and its exclude
# matches this root too: aapt's R for that package is moved where the exclude doesn't reach it
mkdir -p $T/generated-sources/r/updatelib && mv $T/generated-sources/r/com/qihoo/appstore/updatelib/R.java $T/generated-sources/r/updatelib/
