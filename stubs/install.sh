#!/bin/bash
# Installs the stand-ins of stubs/bin where Faktura calls them: /usr/local/bin/facturx-pdfgen,
# /usr/local/bin/facturx-pdfextractxml (JBelege.combinePDF_XML, JAusgaben.isPdfA/extractXML) and
# <home>/bin/genpdfa (Main.genpdfA: user.home + "/bin/genpdfa"); <home> is $1, default $HOME.
# Symlinks, so the wrappers find the project (and its build) they belong to. Needs write access
# to /usr/local/bin (root).
set -e
d="$(cd "$(dirname "$(readlink -f "$0")")" && pwd)/bin"
home="${1:-$HOME}"
mkdir -p /usr/local/bin "$home/bin"
ln -sfn "$d/facturx-pdfgen" /usr/local/bin/facturx-pdfgen
ln -sfn "$d/facturx-pdfextractxml" /usr/local/bin/facturx-pdfextractxml
ln -sfn "$d/genpdfa" "$home/bin/genpdfa"
