#!/usr/bin/env bash
# Unpacks each AAR, puts its classes (and libs/*.jar) on the class path, then makes R (for the app,
# the extra packages the code imports and each AAR) and the resource apk that Robolectric loads,
# with Debian's aapt against its framework-res.apk.
# Usage: aapt.sh <classes dir> <AAR dir> <R source dir> <resource apk> <extra packages, ':'-separated>
set -euo pipefail
classes=$1 aars=$2 rdir=$3 apk=$4 extra=$5
mkdir -p "$classes" "$rdir"
classes=$(cd "$classes" && pwd)
res=(-S src/main/res)
pkgs=$extra
for aar in "$aars"/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
  fi
  mark="$classes/.aar-$(basename "$d")"
  if [ ! -f "$mark" ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$classes" && jar xf "$j" && rm -rf META-INF)
    done
    touch "$mark"
  fi
  [ -d "$d/res" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  # androidx.core declares support-compat's attributes again in other formats: its R comes from those
  case "$d" in */androidx.core.core-*) continue ;; esac
  res+=(-S "$d/res")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$apk"
