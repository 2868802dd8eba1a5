#!/bin/bash
# Unpacks the AAR libraries (classes into target/classes), then compiles the app's and the
# libraries' resources into target/resources.ap_ and the R classes.
set -e
cd "$(dirname "$0")"
T=${1:-$PWD/target}
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r $T/classes
args=(); pkgs=()
for a in $T/aars/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
  [ -f "$d/classes.jar" ] && (cd $T/classes && jar xf "$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && jar xf "$j"); done
  if [ -d "$d/res" ]; then
    # Debian's framework-res is Android 10 (API 29): it knows no attribute of API 30 and later
    find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v3[0-9].*' -exec rm -rf {} +
    # aapt 1 knows no <id> tag: write it as an item
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="\1"/>#g' {} +
    # aapt 1 takes no format on an android: attribute
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<attr format="[^"]*" name="android:#<attr name="android:#g; s#"android:lStar"#"android_lStar"#g' {} +
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# every @+id of every layout, declared up front, so that a library layout may name one before it is made
mkdir -p $T/ids-res/values
{ echo '<resources>'; grep -rhoE '@\+id/[A-Za-z0-9_]+' $T/aars/*/res src/main/res 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '<attr name="android_lStar" format="float"/></resources>'; } > $T/ids-res/values/ids.xml
args=(-S $T/ids-res "${args[@]}")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
