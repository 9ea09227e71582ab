#!/usr/bin/env bash
# Bound to generate-sources by pom.xml: unpacks the AARs' classes into target/classes and makes R and
# the resource apk with Debian's aapt (packages aapt, android-framework-res, unzip).
set -euo pipefail
cd "$(dirname "$0")"
out=target/aar-unpacked
rm -rf "$out" target/generated-sources/r && mkdir -p "$out" target/classes target/generated-sources/r
res=() packages=()
for aar in target/aar/*.aar; do
  dir="$out/$(basename "$aar" .aar)"
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d target/classes
    # Library code that reads its own R needs an R in its package.
    packages+=($(unzip -p "$jar" '*.class' | { grep -aoE '[a-z][a-z0-9_/]*/R\$' || true; } | sed 's#/R\$$##; s#/#.#g' | sort -u))
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx -e android -e androidx.cardview -e com.brivotra.venomstickers | paste -sd:)
aapt package -f -m --auto-add-overlay -0 webp -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
