#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): Maven puts no AAR on a class path, so this
# unpacks each AAR's classes.jar onto the class path and links the app's resources together with
# every AAR's resources through Debian's aapt into R.java and a resource apk for Robolectric.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
packages=()
for scope in main test; do
    out=$t/classes
    [ $scope = test ] && out=$t/test-classes
    for a in "$t/aars/$scope"/*.aar; do
        d=$t/aar/$(basename "$a" .aar)
        unzip -qo "$a" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
        if [ $scope = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
            res+=(-S "$d/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
        fi
    done
done
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.torvotro.glodeveloper.instatrip
EOF
