#!/bin/bash
# Installs what the build and the program need on a fresh Debian machine (run as root):
# Maven and Java come with the machine; Debian's packages bring MariaDB, Xvfb, InfoNode
# (libidw-java), the sRGB profile, pdftk and the PDF tools; JOrtho and its dictionaries come out of Debian's
# freeplane package into lib/ (not installed, only unpacked).
set -e
cd "$(dirname "$0")/.."
PKGS="mariadb-server xvfb trayer libidw-java icc-profiles-free poppler-utils pdftk-java mupdf imagemagick xdotool"
missing=""
for p in $PKGS; do dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"; done
if [ -n "$missing" ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing >/dev/null
fi
if [ ! -f lib/jortho-1.7.10.jar ]; then
	tmp=$(mktemp -d)
	(cd "$tmp" && apt-get download -qq freeplane 2>/dev/null && dpkg -x freeplane_*.deb x)
	mkdir -p lib/dictionaries
	cp "$tmp"/x/usr/share/freeplane/core/org.freeplane.core/lib/jortho-*.jar lib/
	cp "$tmp"/x/usr/share/freeplane/resources/ortho/dictionary_*.ortho lib/dictionaries/
	rm -rf "$tmp"
	printf 'languages=de,en,fr\nextension=.ortho\n' > lib/dictionaries/dictionaries.cnf
fi
# the sRGB profile of the PDF/A output intent, on the class path as images/sRGB2014.icc
mkdir -p lib/images
cp /usr/share/color/icc/sRGB.icc lib/images/sRGB2014.icc
