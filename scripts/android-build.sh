#!/usr/bin/env bash
# The Android part of the Maven build (generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aars into target/classes, links the app's and the
# libraries' resources with Debian's aapt into target/android/resources.ap_ and writes R.java for
# the app and for each library package.
# Usage: scripts/android-build.sh <app package>
set -euo pipefail
app_pkg=$1
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/classes" "$target/aar" "$target/generated-sources/r" "$target/android"
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r" "$target/android"

res_args=(-S src/main/res)
lib_pkgs=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" && rm -f "$target/classes/META-INF/MANIFEST.MF"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] && lib_pkgs+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 reads neither the API 30+ folders nor some newer forms; rewrite the unpacked copy.
    find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v([3-9][0-9])(-.*)?$' -exec rm -rf {} +
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
done

# JiaoZi 6.2.12 was built on the support library: point its appcompat classes at AndroidX, as
# Jetifier would (both prefixes are 19 bytes long, so the class files stay valid).
find "$target/classes/cn/jzvd" -name '*.class' -exec perl -0777 -pi -e 's#android/support/v7/#androidx/appcompat/#g' {} +

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${res_args[@]}" "${assets[@]}" -J "$target/generated-sources/r" -F "$target/android/resources.ap_"

# The app's R keeps final fields (a switch on R.id needs them) but its nested classes become
# extendable, so each library's R can reach the same ids through a subclass.
app_r="$target/generated-sources/r/${app_pkg//.//}/R.java"
sed -i 's/public static final class /public static class /' "$app_r"
classes=$(sed -n 's/^ *public static class \([a-z]*\) {.*/\1/p' "$app_r")
for pkg in $(printf '%s\n' "${lib_pkgs[@]}" | sort -u); do
  out="$target/generated-sources/r/${pkg//.//}"
  mkdir -p "$out"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for c in $classes; do echo "  public static final class $c extends $app_pkg.R.$c {}"; done
    echo "}"
  } > "$out/R.java"
done
