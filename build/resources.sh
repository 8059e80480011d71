#!/usr/bin/env bash
# Unpacks the AARs Maven copied to $OUT/aars, puts their classes on the class paths, links the app's and the
# libraries' resources with Debian's aapt (R for com.coco.gplove and each library) and writes Robolectric's config.
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
OUT=${1:-$ROOT/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FRAMEWORK ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
mkdir -p "$OUT/libs" "$OUT/classes" "$OUT/generated-sources/aapt" "$OUT/test-classes/com/android/tools"
for aar in "$OUT"/aars/*.aar; do
    [ -e "$aar" ] || continue
    dir="$OUT/libs/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$OUT/classes" -x 'META-INF/*' >/dev/null
    done
    # aapt v1 reads neither <id name/> nor format= on android: attributes inside declare-styleable.
    [ -d "$dir/res" ] && find "$dir/res" -path '*values*' -name '*.xml' -exec perl -0pi -e \
        's/<id name=/<item type="id" name=/g; s/(<declare-styleable.*?<\/declare-styleable>)/my $s=$1; $s=~s{<attr\s+format="[^"]*"\s+(name="android:[^"]*")}{<attr $1}g; $s=~s{(<attr\s+name="android:[^"]*")\s+format="[^"]*"}{$1}g; $s/gse' {} +
done
rm -rf "$OUT/aars"
RES=(-S "$ROOT/src/main/res"); ASSETS=(-A "$ROOT/src/main/assets"); PKGS=""
for dir in "$OUT"/libs/*/; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES+=(-S "$dir/res")
    [ -d "$dir/assets" ] && ASSETS+=(-A "$dir/assets")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
done
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
    -I $FRAMEWORK -J "$OUT/generated-sources/aapt" --extra-packages "${PKGS#:}" -F "$OUT/resources.ap_"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.coco.gplove
PROPS
