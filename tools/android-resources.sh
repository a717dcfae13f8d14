#!/bin/sh
# Unpacks the aar libraries that copy-dependencies put in target/aar, puts their classes where
# javac and Robolectric see them, and runs Debian's aapt to make R for the app and for every
# library with resources, and the resource apk that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r
res="" pkgs=""
for aar in $T/aar/*.aar; do
	[ -e "$aar" ] || continue
	dir=${aar%.aar}
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
	fi
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d $T/classes
	done
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res="$res -S $dir/res"
		pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
		pkgs="$pkgs:$pkg"
	fi
done
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -S src/main/res $res \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J $T/generated-sources/r -F $T/resources.ap_ \
	--extra-packages "${pkgs#:}"
