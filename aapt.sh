#!/bin/sh
# Maven's generate-sources step (see pom.xml): unpacks the AARs that maven-dependency-plugin copied
# to target/aar, puts their classes in target/classes, and makes R.java for the app and each
# library package, and the resource apk that Robolectric reads, with Debian's aapt.
set -e
cd "$(dirname "$0")"
out=target
rm -rf $out/aar-res
mkdir -p $out/aar-res $out/classes $out/generated-sources/r
res=""
packages=""
for aar in $out/aar/*.aar; do
    dir=$out/aar-res/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d $out/classes
    fi
    if [ -d "$dir/res" ]; then
        # aapt 1 reads neither a format on a styleable's android: attr nor the <id name="x"/> shorthand.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
            -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g' {} +
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" \
    -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $out/generated-sources/r -F $out/resources.ap_
