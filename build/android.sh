#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for here, run at generate-sources:
#  - unpacks the AARs that Maven copied to target/aar and target/test-aar, and puts their classes
#    on the class paths (app AARs into target/classes, test AARs into target/test-classes);
#  - compiles src/main/res with the AARs' res folders with Debian's aapt: R.java for the app and
#    every AAR package, and the resource package that Robolectric reads;
#  - writes Robolectric's com/android/tools/test_config.properties;
#  - builds the MakSekure stand-in (stubs/maksekure) for this machine's processor.
# Usage: android.sh BASEDIR TARGETDIR JAVA_HOME
set -euo pipefail
base=$1 target=$2 jdk=$3
framework=/usr/share/android-framework-res/framework-res.apk

extract_classes() { # AAR-DIR OUTPUT-DIR
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -f "$aar" ] || continue
        rm -rf "${aar%.aar}" && mkdir "${aar%.aar}" && (cd "${aar%.aar}" && "$jdk/bin/jar" xf "$aar")
    done
    for jar in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && "$jdk/bin/jar" xf "$jar" && rm -rf META-INF)
    done
    return 0
}
extract_classes "$target/aar" "$target/classes"
extract_classes "$target/test-aar" "$target/test-classes"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*/; do
    [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -A "$base/src/main/assets" "${res_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=comida.clock.wallpaper.heart
EOF

mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$target/native/libMakSekure.so" "$base/stubs/maksekure/MakSekure.c"
