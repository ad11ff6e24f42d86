#!/bin/sh
# Builds the stand-ins for the maker's game SDK plugins (called by pom.xml, execution gamesdk-plugins).
# Each folder is a plugin: its AndroidManifest.xml (meta-data depend_packages, functions) and assets/
# packed by aapt, its classes (java/) zipped in, named <package>.apk. All but "orphan" go to
# <target>/assets/ucgamesdk/modules with modules.list ("<file> <versionCode>") and the pm md5 file;
# "orphan" (a dependency that is missing) and pay-2.apk (versionCode 2) stay in <target>/plugins for
# the tests.
# Usage: build.sh <target dir> <class path> <framework-res.apk>
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=$1/assets/ucgamesdk/modules
work=$1/plugins
rm -rf "$out" "$work"
mkdir -p "$out" "$work/classes"
javac -nowarn -encoding UTF-8 -d "$work/classes" -cp "$2" $(find "$here" -name '*.java')
for dir in "$here"/*/; do
    name=$(basename "$dir")
    apk=$work/cn.uc.gamesdk.sa.plugin.$name.apk
    res=
    [ -d "$dir/assets" ] && res="-A $dir/assets"
    aapt package -f -M "$dir/AndroidManifest.xml" $res -I "$3" -F "$apk"
    if [ -d "$work/classes/cn/uc/gamesdk/sa/plugin/$name" ]; then
        (cd "$work/classes" && zip -qr "$apk" "cn/uc/gamesdk/sa/plugin/$name")
    fi
    if [ "$name" = pay ]; then
        # A versionCode 2 of the pay plugin, as a download would bring it.
        aapt package -f --version-code 2 --replace-version -M "$dir/AndroidManifest.xml" $res -I "$3" -F "$work/pay-2.apk"
        (cd "$work/classes" && zip -qr "$work/pay-2.apk" "cn/uc/gamesdk/sa/plugin/$name")
    fi
    if [ "$name" != orphan ]; then
        cp "$apk" "$out/"
        echo "$(basename "$apk") $(sed -n 's/.*android:versionCode="\([0-9]*\)".*/\1/p' "$dir/AndroidManifest.xml")" >> "$out/modules.list"
    fi
done
(cd "$out" && md5sum *.apk > pm)
