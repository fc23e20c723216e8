#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied to target/aars (their classes go to target/classes, where both
# the compiler and surefire see them), then runs aapt over src/main/res and every AAR's res. aapt
# writes R for the app's package, for the other names the code imports it under and for each
# AAR's package (the same ids), and the resource table that Robolectric loads through
# com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
T=target; A=$T/aars; U=$T/aars-unpacked; G=$T/generated-sources/r
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP=com.redraw.keyboard.theme.lovekeyboard20182
mkdir -p "$U" "$G" "$T/classes" "$T/generated-test-resources/com/android/tools"
res=(); pkgs=(com.dramerio.redrawkeyboard com.dramerio.tmelib)
for aar in "$A"/*.aar; do
  d=$U/$(basename "$aar" .aar)
  if [ ! -f "$d/.done" ] || [ ! -f "$T/classes/.aars" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
touch "$T/classes/.aars"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$G" -F "$T/resources.ap_" --extra-packages "$extra"
# Robolectric lists asset folders only from their directory entries, which aapt doesn't write.
python3 - "$T/resources.ap_" <<'PY2'
import os, sys, zipfile
with zipfile.ZipFile(sys.argv[1], 'a') as z:
    names = set(z.namelist())
    for d, _, _ in os.walk('src/main/assets'):
        entry = os.path.relpath(d, 'src/main') + '/'
        if entry not in names:
            z.writestr(entry, b'')
PY2
cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=$APP
PROPS
