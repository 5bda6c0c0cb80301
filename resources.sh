#!/usr/bin/env bash
# Part of the build (pom.xml runs it): unpacks the AAR libraries, puts their classes on the class
# path (target/classes) and links the app's and their resources with Debian's aapt into
# target/resources.apk and the R classes.
set -eu
cd "$(dirname "$0")"
t=target
rm -rf $t/aars $t/r; mkdir -p $t/aars $t/classes $t/r
res=(-S src/main/res); pkgs=
for a in $t/aar/*.aar; do
  d=$t/aars/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -M src/main/AndroidManifest.xml \
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/resources.apk
javac -nowarn -d $t/classes $(find $t/r -name R.java)
