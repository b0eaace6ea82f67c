#!/usr/bin/env bash
# Run by Maven (generate-sources) after it copied the AARs to target/aars and target/test-aars: puts
# their classes into target/classes and target/test-classes, rewrites their aapt2 resources for
# Debian's aapt (v1), and makes R.java and target/resources.ap_ from src/main/res and theirs.
set -eu
cd "$(dirname "$0")"
res=() packages=()
for aar in target/aars/*/*.aar target/test-aars/*/*.aar; do
  dir=${aar%.aar}
  [ -e "target/aars/${aar#target/test-aars/}" ] && continue # a main AAR, done above
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  case $aar in target/aars/*) classes=target/classes ;; *) classes=target/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes" -x 'META-INF/*.kotlin_module' >/dev/null; fi
  done
  if [ "$classes" = target/classes ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's|<id name="([^"]*)" */>|<item type="id" name="\1"/>|g' \
      -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g' -e 's|<attr format="[^"]*" (name="android:)|<attr \1|g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
