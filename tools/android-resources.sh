#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): $1 = target dir, $2 = the AAR files, ':'-separated,
# $3 = more packages that need an R class (':'-separated; for code merged from several modules), may be empty.
# 1. explodes each AAR under target/aar/ and unzips its classes.jar (and libs/*.jar) into
#    target/classes, which kotlinc, javac and surefire already have on their class paths;
# 2. runs aapt over src/main/res and every AAR's res/ -> target/resources.ap_ (compiled resources)
#    and target/generated-sources/r/<app package>/R.java, plus a small R for each AAR package
#    (androidx.appcompat.R, ...) whose nested classes extend the app's, so library code finds its ids;
# 3. writes com/android/tools/test_config.properties so Robolectric loads that apk.
set -euo pipefail
out=$1
fw=/usr/share/android-framework-res/framework-res.apk
for t in aapt unzip; do command -v $t >/dev/null || { echo "missing $t: run tools/install-android-tools.sh" >&2; exit 1; }; done
[ -f $fw ] || { echo "missing $fw: run tools/install-android-tools.sh" >&2; exit 1; }
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

gen="$out/generated-sources/r"
rm -rf "$out/aar" "$gen"
mkdir -p "$out/aar" "$out/classes" "$gen" "$out/test-classes/com/android/tools"
res=() pkgs=()
IFS=: read -ra aars <<< "${2:-}"
for aar in "${aars[@]}"; do
  d="$out/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out/classes"; done
  if [ -d "$d/res" ]; then
    # aapt (v1) rejects three aapt2-isms found in AndroidX/material res: <id name=x/>, a format= on an
    # android: attr, and a use of @id/x before x is declared. Rewrite them to their aapt1 equivalents.
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")
  fi
done

args=(package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $fw -J "$gen" -F "$out/resources.ap_")
[ -d src/main/res ] && args+=(-S src/main/res)      # first -S wins: the app overrides library resources
[ -d src/main/assets ] && args+=(-A src/main/assets)
aapt "${args[@]}" "${res[@]}"

app=$(pkg_of src/main/AndroidManifest.xml)
appR="$gen/${app//.//}/R.java"
kinds=$(sed -n 's/^    public static final class \([a-z_]*\) {.*/\1/p' "$appR")
sed -i 's/^    public static final class /    public static class /' "$appR"
IFS=: read -ra more <<< "${3:-}"
for p in $(printf '%s\n' "${pkgs[@]}" "${more[@]}" | sort -u); do
  [ "$p" = "$app" ] && continue
  mkdir -p "$gen/${p//.//}"
  { echo "package $p;"
    echo "public final class R {"
    for k in $kinds; do echo "    public static final class $k extends $app.R.$k {}"; done
    echo "}"; } > "$gen/${p//.//}/R.java"
done

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
PROPS
