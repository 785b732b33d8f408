#!/usr/bin/env bash
# Build step that pom.xml runs at generate-sources, after copying the AARs into target/aar: unzips
# each AAR into its own folder, merges its classes into target/classes (test AARs into
# target/test-classes) as an APK would, then makes R and the resource apk with Debian's aapt and
# tells Robolectric where they are (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
t=target
unpack() { # $1: folder of AARs, $2: where their classes go
    mkdir -p "$2"
    for aar in $(find "$1" -name '*.aar'); do
        dir=${aar%.aar}
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2"; fi
    done
}
unpack $t/aar/main $t/classes
unpack $t/aar/test $t/test-classes

res=()
packages=()
for manifest in $(find $t/aar/main -name AndroidManifest.xml); do
    dir=$(dirname "$manifest")
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -A src/main/assets --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $t/generated-sources/r -F $t/resources.apk

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=com.obbetor.acronymapp
PROPS
