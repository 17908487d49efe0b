#!/bin/bash
# Puts the AARs' classes on the class path, generates R with Debian's aapt and writes the resource apk Robolectric reads.
# Called by the pom in initialize: android.sh <local repository> <build directory>
set -e
repo=$1
target=$2
base=$(cd "$(dirname "$0")/../.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/robolectric/com/android/tools"

main_aars=$(ls "$repo"/com/android/support/*/28.0.0/*-28.0.0.aar "$repo"/android/arch/*/*/1.1.1/*.aar \
    "$repo"/com/jakewharton/butterknife/8.8.1/butterknife-8.8.1.aar "$repo"/io/reactivex/rxandroid/1.2.1/rxandroid-1.2.1.aar)
test_aars=$(ls "$repo"/androidx/test/monitor/1.8.0/*.aar "$repo"/androidx/test/espresso/espresso-idling-resource/3.7.0/*.aar)

unpack() {
    local aar=$1 dest=$2 name
    name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
    if [ ! -f "$target/aar/$name.jar" ]; then
        unzip -p "$aar" classes.jar > "$target/aar/$name.jar"
        mkdir -p "$target/aar/$name"
        unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$target/aar/$name" 2>/dev/null || true
    fi
    unzip -q -o "$target/aar/$name.jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]
}
for a in $main_aars; do unpack "$a" "$target/classes"; done
for a in $test_aars; do unpack "$a" "$target/test-classes"; done

# the libraries whose code reads its own R (styleables): their resources and R too
res_args=()
packages=com.zt.player:io.dcloud.app:com.drabetro.common
for name in support-recyclerview-v7-28.0.0 support-coordinatorlayout-28.0.0 support-support-compat-28.0.0; do
    res_args+=(-S "$target/aar/$name/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$target/aar/$name/AndroidManifest.xml")
    packages=$packages:$pkg
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" -I "$framework" \
    --extra-packages "$packages" -F "$target/robolectric/resources.ap_"

cat > "$target/robolectric/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/robolectric/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=io.dcloud.H554B8D4B
EOF
