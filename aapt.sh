#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar: its classes go to target/classes (the class path),
# its res/ to aapt and its assets to target/assets. Then makes R (target/generated-sources/r) and the
# resource apk (target/orun.ap_) with Debian's aapt.
set -euo pipefail
args=() packages=()
mkdir -p target/classes target/generated-sources/r target/assets
for file in target/aar/*.aar; do
  dir=${file%.aar}
  [ -d "$dir" ] || python3 -m zipfile -e "$file" "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && python3 -m zipfile -e "$jar" target/classes
  done
  # its assets (the date picker's font) go into the resource apk
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." target/assets
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -A target/assets -J target/generated-sources/r -F target/orun.ap_
