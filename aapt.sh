#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AAR libraries that
# Maven resolved (their classes into target/classes, test-only ones into target/test-classes),
# runs Debian's aapt on the app's and the libraries' resources (R.java into
# target/generated-sources/r, target/resources.ap_) and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res=()
pkgs=()
unpack() { # $1: AAR file, $2: where its classes go
    local d="$t/aar/$(basename "$1" .aar)"
    if [ ! -d "$d" ]; then
        unzip -qo "$1" -d "$d"
        # aapt v1 refuses three constructs of these AARs: rewrite them in the unpacked copy
        if [ -d "$d/res" ]; then
            find "$d/res" -path '*/values*/*.xml' -exec sed -i \
                -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
                -e 's/<attr format="[^"]*" name="\(android:[A-Za-z]*\)"/<attr name="\1"/g' {} +
            find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
        fi
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    if [ "$2" = "$t/classes" ]; then
        [ -d "$d/res" ] && res+=(-S "$d/res")
        [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
    return 0
}

main_aars=$(tr ':' '\n' < "$t/aar-main.txt")
for a in $main_aars; do unpack "$a" "$t/classes"; done
for a in $(tr ':' '\n' < "$t/aar-test.txt"); do
    grep -qxF "$a" <<< "$main_aars" || unpack "$a" "$t/test-classes"
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    -S src/main/res "${res[@]}" --extra-packages "$extra"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.ixrizo.office.Adminsoftexpoit
EOF
