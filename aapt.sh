#!/usr/bin/env bash
# Packages src/main/res, src/main/assets and the unpacked AARs' res into one resource package
# for Robolectric, and writes the libraries' R classes. The given R.java stays the app's R.
# Usage: aapt.sh <aar dir> <gen dir> <resources.ap_> <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")"
aars=$1 gen=$2 out=$3 framework=$4
args=() packages=()
for dir in "$aars"/*/; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
done
[ -d src/main/assets ] && args+=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" -F "$out" \
    -J "$gen" -S src/main/res "${args[@]}" --extra-packages "$extra"
rm -f "$gen/com/fentedex/jisbsq/R.java"
