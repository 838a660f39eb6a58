#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every .aar
# to target/aars. Explodes them, puts their classes into target/classes (javac + surefire see them),
# runs Debian's aapt (v1) to make R.java for the app and every library package plus the compiled
# resources apk, and writes the com/android/tools/test_config.properties Robolectric reads.
set -euo pipefail
cd "${1:-.}"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
T=target EX=target/aar-exploded GEN=target/generated-sources/r CFG=target/test-classes/com/android/tools
rm -rf $EX $GEN; mkdir -p $EX $GEN $CFG $T/classes
S=() PKGS=()
for aar in $T/aars/*.aar; do
  d=$EX/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$d/res" ] && S+=(-S "$d/res")
  # the library's code uses its own R class iff its R.txt lists symbols
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf $T/aars   # so a changed dependency version leaves no stale .aar behind
# aapt1 (Android 10) rejects three things newer AAR resources contain:
#  <id name="x"/> (-> <item type="id" name="x"/>), a format= on a framework attr in a
#  declare-styleable (dropped), and "@id/x" forward references in layouts (-> "@+id/x")
find $EX -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
find $EX -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" -I $FW \
  -J $GEN --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)" \
  -F $T/resources.ap_
cat > $CFG/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
CFG
