#!/usr/bin/env bash
# Build step run by Maven: unpacks the support library AARs that Maven copied to target/aar, puts
# their classes into target/classes, and makes with one aapt run the R classes of the app and of
# each library, and the resource apk that Robolectric reads.
set -e
cd target
res=(-S ../src/main/res)
packages=()
mkdir -p classes generated-sources/r
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
IFS=:
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "${packages[*]}" -J generated-sources/r -F resources.ap_ \
    -I /usr/share/android-framework-res/framework-res.apk
