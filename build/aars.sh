#!/bin/sh
# Unpacks the AARs that Maven resolved (it puts none on a class path): their classes go into
# target/classes, their res/ to aapt with the app's, which writes R.java for the app and every
# library package and the resource APK that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
out=target/aar
rm -rf $out
mkdir -p $out target/classes target/generated-sources/r
res=""
packages=""
for aar in $(tr ':' ' ' < target/aars.txt); do
    dir=$out/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
    done
    if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res -A src/main/assets \
    --extra-packages "${packages#:}" -J target/generated-sources/r -F target/shamimsabz.apk
