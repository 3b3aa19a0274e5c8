#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource apk with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/aar $t/generated-sources/r $t/generated-test-resources/com/android/tools $t/ids/values
res=() assets=() packages=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar) dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qqo "$jar" -d $t/classes; done
    if [ -d "$dir/res" ]; then
      # aapt v1 takes neither <id name=""/> nor a format on an android: attr of a styleable
      find "$dir/res" -name '*.xml' -path '*values*' -exec perl -pi -e \
        's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
         s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="$1"#g;
         s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="$1"#g' {} +
    fi
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# every @+id declared up front: material's layouts use @id/x before @+id/x
{
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res $t/aar/*/res 2>/dev/null | sed 's#@+id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > $t/ids/values/ids.xml
gen=$t/r-new
rm -rf $gen && mkdir -p $gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -S $t/ids "${assets[@]}" \
  -J $gen --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/resources.ap_
# R is rewritten only when it changed, so a second build recompiles nothing
(cd $gen && find . -name R.java) | while read -r f; do
  mkdir -p "$(dirname "$t/generated-sources/r/$f")"
  cmp -s "$gen/$f" "$t/generated-sources/r/$f" || cp "$gen/$f" "$t/generated-sources/r/$f"
done
cat > $gen/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=dornevel.freebitcoin
PROPS
cmp -s $gen/test_config.properties $t/generated-test-resources/com/android/tools/test_config.properties ||
  cp $gen/test_config.properties $t/generated-test-resources/com/android/tools/test_config.properties
