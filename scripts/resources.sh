#!/usr/bin/env bash
# Runs at generate-sources: unpacks the AARs that Maven copied under target/, puts their classes
# on the class paths, has Debian's aapt build R for the app and every library package, and tells
# Robolectric where the manifest and the resource apk are.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack <dir of .aar files> <classes dir>
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
    done
    return 0
}
unpack "$target/aars" "$target/classes"
[ -d "$target/test-aars" ] && unpack "$target/test-aars" "$target/test-aars/classes"

res=(-S "$base/src/main/res")
packages=()
# design first: where two libraries give one resource, the first -S wins.
for dir in "$target/aars"/com.android.support.design-* "$target/aars"/*/; do
    dir=${dir%/}
    [ -d "$dir/res" ] && [[ " ${res[*]} " != *" $dir/res "* ]] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [[ " ${packages[*]-} " != *" $package "* ]] && packages+=("$package")
    fi
done

mkdir -p "$target/generated-sources/aapt"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I "$framework" -J "$target/generated-sources/aapt" -F "$target/resources.ap_" \
    --extra-packages "$extra"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.calrovia.gesturescreenlocker
PROPS
