#!/bin/sh
# ./freemem.sh test  - installs what this machine lacks, builds the plug-in and runs its tests inside
#                      the Eclipse IDE workbench (under Xvfb when there is no display).
# ./freemem.sh start - builds the plug-in and starts the Eclipse IDE workbench with it installed.
set -e
cd "$(dirname "$0")"
export FREEMEM_BUNDLES="$PWD/.bundles" XDG_DATA_HOME="$PWD/stubs" PATH="$PWD/stubs:$PATH"
export BROWSER_LOG="${BROWSER_LOG:-$PWD/stubs/opened.log}"
PKGS="xvfb libgtk-3-0 xdotool imagemagick libeclipse-ui-ide-application-java
 libeclipse-ui-navigator-resources-java libeclipse-emf-ecore-change-java libeclipse-ui-themes-java
 libequinox-launcher-java libequinox-event-java libfelix-scr-java libswt-cairo-gtk-4-jni
 libatinject-jsr330-api-java libgeronimo-annotation-1.3-spec-java libbatik-java
 libcommons-jxpath-java libservlet-api-java junit4 maven"
dpkg -s $PKGS >/dev/null 2>&1 || { apt-get update && apt-get install -y --no-install-recommends $PKGS; }

# Bundles that Debian's Eclipse needs beside /usr/lib/eclipse/plugins; two with a mended manifest.
if [ ! -d .bundles ]; then
	rm -rf .bundles.new && mkdir .bundles.new && cd .bundles.new
	for j in icu4j jna jna-platform xz xml-apis-ext atinject-jsr330-api geronimo-annotation-1.3-spec \
		batik-css batik-util batik-i18n batik-gui-util commons-jxpath servlet-api org.apache.felix.scr \
		hamcrest org.eclipse.swt junit4; do cp /usr/share/java/$j.jar .; done
	echo "Bundle-Version: 3.122.0" >m && jar ufm org.eclipse.swt.jar m
	echo 'Import-Package: org.hamcrest;version="1.3",org.hamcrest.core;version="1.3"' >m && jar ufm junit4.jar m
	rm m
	for a in org.osgi:org.osgi.service.prefs:1.1.2 org.osgi:org.osgi.service.event:1.4.1 \
		org.osgi:org.osgi.util.promise:1.3.0 org.osgi:org.osgi.util.function:1.2.0 \
		org.bouncycastle:bcprov-jdk18on:1.72 org.bouncycastle:bcpg-jdk18on:1.72; do
		mvn -q dependency:copy -Dartifact=$a -DoutputDirectory=.
	done
	cd .. && mv .bundles.new .bundles
fi
if [ -z "$DISPLAY" ]; then
	Xvfb :99 -screen 0 1280x1024x24 & trap "kill $!" EXIT
	export DISPLAY=:99
fi

case "$1" in
test) mvn -B verify ;;
start)
	mvn -B -q -DskipTests package
	c=target/ide b=
	mkdir -p $c
	for j in /usr/lib/eclipse/plugins/*.jar .bundles/*.jar biz.rallerio.freemem/target/*.jar; do
		case "$j" in
		*/org.eclipse.osgi_*|*/org.eclipse.equinox.launcher_*) continue ;;
		*/org.apache.felix.scr.jar|*/org.eclipse.equinox.common_*|*/org.eclipse.equinox.event_*) s=@2:start ;;
		*/org.eclipse.core.runtime_*) s=@start ;;
		*) s= ;;
		esac
		b="$b${b:+,}reference:file:$(realpath $j)$s"
	done
	printf 'osgi.bundles=%s\neclipse.application=org.eclipse.ui.ide.workbench\n' "$b" >$c/config.ini
	java $JAVA_OPTS -jar /usr/lib/eclipse/plugins/org.eclipse.equinox.launcher_*.jar -install /usr/lib/eclipse \
		-configuration $PWD/$c -data $PWD/target/workspace -consoleLog ;;
*) echo "usage: $0 test|start" && exit 2 ;;
esac
