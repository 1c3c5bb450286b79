#!/usr/bin/env bash
# Puts the classes of the AndroidX AARs on Maven's class paths and runs Debian's aapt:
# R for the app and the libraries' packages, and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/exploded" "$t/generated-sources/r"
mkdir -p "$t/aar/exploded" "$t/generated-sources/r" "$t/classes" "$t/test-classes"

explode() { # $1: folder of AARs, $2: where their classes go
  local aar dir jar
  for aar in "$1"/*.aar; do
    if [ ! -f "$aar" ]; then continue; fi
    dir="$t/aar/exploded/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2"; fi
    for jar in "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
explode "$t/aar/main" "$t/classes"
explode "$t/aar/test" "$t/test-classes"
rm -rf "$t/classes/META-INF" "$t/test-classes/META-INF"

# Debian's aapt is aapt v1; the AARs are built for aapt2.
res_args=() packages=()
for dir in $(ls -d "$t"/aar/exploded/*/ | sort); do
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/app-res.ap_" --extra-packages "$extra"
