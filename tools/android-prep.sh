#!/usr/bin/env bash
# Android build steps Maven has no plugin for: framework-ext.apk (attrs newer than API 29),
# AAR classes onto the class path, aapt for R + resources.ap_, Robolectric test_config.properties.
set -euo pipefail

T=${1:-target}                       # the Maven build directory
ANDROID_ALL=${2:?usage: android-prep.sh BUILD_DIR ANDROID_ALL_JAR}
MANIFEST=src/main/AndroidManifest.xml
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
JAVAP=${JAVA_HOME:+$JAVA_HOME/bin/}javap

command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "android-prep: needs Debian's aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2
  exit 1
}

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
GEN="$T/generated-sources/aapt"
X="$T/aar/x"
A="$T/aapt"
rm -rf "$X" "$GEN" "$A"
mkdir -p "$X" "$GEN" "$A/ext/res/values" "$T/classes" "$T/test-classes/com/android/tools"

last=$(aapt dump resources "$FRAMEWORK" | sed -n 's#.*spec resource 0x\(0101[0-9a-f]*\) android:attr/.*#\1#p' | tail -1)
"$JAVAP" -constants -cp "$ANDROID_ALL" 'android.R$attr' | awk -v last=$((16#$last)) '
  BEGIN { print "<resources>" }
  / static final int / { id = $NF; sub(";", "", id); name = $(NF - 2)
    if (id + 0 > last) printf "  <public type=\"attr\" name=\"%s\" id=\"0x%08x\"/><attr name=\"%s\"/>\n", name, id, name }
  END { print "</resources>" }' > "$A/ext/res/values/attrs.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$A/ext/AndroidManifest.xml"
aapt package -f -x -M "$A/ext/AndroidManifest.xml" -S "$A/ext/res" -F "$A/framework-ext.apk"

res_args=()
pkgs=()

unpack() { # unpack <aar> <classes-dir> <main|test>
  local aar=$1 out=$2 kind=$3 d
  d="$X/$(basename "$aar" .aar)"
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$out"
  done
  [ "$kind" = main ] || return 0
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  local p
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
  return 0
}

shopt -s nullglob
for aar in "$T"/aar/main/*.aar; do unpack "$aar" "$T/classes" main; done
for aar in "$T"/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes" test
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

if ! aapt package -f -m --auto-add-overlay \
    -M "$MANIFEST" -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I "$FRAMEWORK" -I "$A/framework-ext.apk" \
    --extra-packages "$extra" \
    -J "$GEN" -F "$T/resources.ap_" 2> "$A/aapt.log"; then
  cat "$A/aapt.log" >&2; exit 1
fi
grep -vE 'ResourceType W .*(entry count inconsistent|is beyond type entryCount|is larger than entry count)|^warning: Package not found for resource #0101' "$A/aapt.log" >&2 || true

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-prep: $(( ${#res_args[@]} / 2 )) res dirs from $(ls "$T"/aar/main/*.aar | wc -l) AARs; R for $APP_PKG and ${extra//:/ }; $T/resources.ap_"
