#!/usr/bin/env bash
# Called by the pom at generate-sources. Unpacks the AARs that maven-dependency-plugin copied to
# target/aar/{main,test}, puts their classes on the main and test class paths, and runs Debian's
# aapt to make R (the app's and every library's package) and the resources apk that Robolectric reads.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
for kind in main test; do
  out=$target/classes
  [ "$kind" = test ] && out=$target/test-classes
  mkdir -p "$out"
  for aar in "$target"/aar/"$kind"/*.aar; do
    dir=$target/aar/unpacked/$kind/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
  done
  rm -rf "$out/META-INF"
done

res=(-S src/main/res)
packages=()
for dir in "$target"/aar/unpacked/main/*/; do
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  2>&1 | grep -v 'nothing matches overlay file' || true
test -f "$target/resources.ap_"
