#!/bin/bash
# Starts Faktura: installs what is missing, starts MariaDB (first run: database, user, schema),
# builds when the sources changed, and runs Main from the project folder, which holds faktura.cfg.
# Arguments go to Main (`minimize` starts the tray mode).
set -e
cd "$(dirname "$0")/.."
bash scripts/deps.sh
bash scripts/db.sh
mkdir -p archiv
if [ ! -f target/classpath.txt ] || [ -n "$(find src stubs pom.xml -newer target/classpath.txt | head -1)" ]; then
	mvn -q -B compile
fi
bash stubs/install.sh
# PDFs open with $PDFLESER of faktura.cfg, which the program uses under KDE
export XDG_CURRENT_DESKTOP=${XDG_CURRENT_DESKTOP:-KDE}
exec java -Duser.language=de -Duser.country=DE \
	-cp "target/classes:lib:lib/jortho-1.7.10.jar:/usr/share/java/idw.jar:$(cat target/classpath.txt)" \
	com.rentelin.de.faktura.Main "$@"
