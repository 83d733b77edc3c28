#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (target/aar-test for tests) into the class
# folders, rewrites aapt2-only resource idioms for aapt v1, then links all resources with aapt:
# R.java into target/generated-sources/r and the resource APK target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
x=target/aar-x; rm -rf $x target/generated-sources/r; mkdir -p $x target/generated-sources/r target/classes target/test-classes
res=(); pkgs=app.view:app.alarm.res
for a in target/aar/*.aar target/aar-test/*.aar; do
  d=$x/$(basename "$(dirname "$a")")-$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  out=target/classes; [[ $a == */aar-test/* ]] && out=target/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  [[ $a == */aar-test/* ]] && continue
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J target/generated-sources/r --extra-packages "$pkgs" -F target/resources.ap_
