#!/bin/bash
# Maven puts no AAR on a class path: the dependency plugin copies each AAR to target/aar, and this
# script unpacks it and puts its classes in target/classes, where the compilers and the tests find them.
# Then Debian's aapt runs once over the app's and the AARs' resources: the R class of every package
# (final ids) and resources.ap_, which Robolectric reads (com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")/.."
base=$PWD
aar=$base/target/aar
mkdir -p target/classes
res=(-S src/main/res)
pkgs=(com.oblazo.android com.melvarel.sdk)
for f in "$aar"/*.aar; do
    d=${f%.aar}
    if [ ! -f "$d.done" ] || [ "$f" -nt "$d.done" ]; then
        rm -rf "$d" && unzip -q "$f" -d "$d"
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qq -o "$j" -x 'META-INF/MANIFEST.MF' -d target/classes 2>/dev/null || true
        done
        if [ -d "$d/res" ]; then
            # this aapt knows neither <id name=""/> in values nor the API 31 attribute lStar
            find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g' {} +
            grep -rl 'lStar' "$d/res" | xargs -r sed -i -E '/<(item|attr) name="(android:)?lStar"/d; s/ ?android:lStar="[^"]*"//g'
            # nor a format on a framework attribute in a styleable, nor an @id that its layout declares further down
            grep -rl '<attr format="[^"]*" name="android:' "$d/res" | xargs -r sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
            find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/="@id\//="@+id\//g' {} +
        fi
        touch "$d.done"
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
        [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
    fi
done
mkdir -p target/test-classes
for f in "$aar"/test/*.aar; do
    unzip -qq -o -p "$f" classes.jar > "${f%.aar}.jar"
    unzip -qq -o "${f%.aar}.jar" -x 'META-INF/MANIFEST.MF' -d target/test-classes 2>/dev/null || true
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F "$aar/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$aar/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.talrenix
PROPS
