#!/bin/bash
# Builds the program and starts it the way its users run it: Equinox with the e4 workbench
# (org.eclipse.e4.ui.workbench.swt.E4Application) and the program packed as one OSGi bundle.
# Under xvfb-run where no DISPLAY is set. Extra arguments go to the program (e.g. -clearPersistedState).
set -e
cd "$(dirname "$0")"
[ -n "$SKIP_BUILD" ] || mvn -q install -DskipTests
mvn -q -f launch/pom.xml package
L=launch/target
P=$L/plugins
# batik and the SAC API are not OSGi bundles: wrap them (css.core needs them)
wrap() { # jar bsn version
    [ -f "$P/$2_$3.jar" ] && return
    printf 'Bundle-SymbolicName: %s\nBundle-Version: %s\nExport-Package: *;version=%s\nImport-Package: !java.*, *;resolution:=optional\n' "$2" "$3" "$3" > "$L/wrap/$2.bnd"
    java -jar "$L/wrap/biz.aQute.bnd-7.1.0.jar" wrap -f -p "$L/wrap/$2.bnd" -b "$2" -v "$3" -o "$P/$2_$3.jar" "$L/wrap/$1" >/dev/null
}
wrap batik-css-1.19.jar org.apache.batik.css 1.19.0
wrap batik-util-1.19.jar org.apache.batik.util 1.19.0
wrap batik-i18n-1.19.jar org.apache.batik.i18n 1.19.0
wrap batik-constants-1.19.jar org.apache.batik.constants 1.19.0
wrap xmlgraphics-commons-2.11.jar org.apache.xmlgraphics 2.11.0
wrap xml-apis-ext-1.3.04.jar org.w3c.css.sac 1.3.0
cp app/target/com.prilevan.permissionanalyzer-1.0.0.jar "$P/com.prilevan.permissionanalyzer_1.0.0.jar"
mkdir -p $L/configuration
osgi=$(ls $P/org.eclipse.osgi-*.jar)
{
    printf 'osgi.bundles=org.apache.felix.scr-2.2.14.jar@2:start,org.eclipse.equinox.common-3.20.300.jar@2:start,org.eclipse.equinox.event-1.7.300.jar@2:start,org.eclipse.core.runtime-3.34.100.jar@4:start'
    for f in $(ls $P | grep -v -e '^org.eclipse.osgi-' -e felix.scr -e equinox.common -e equinox.event -e core.runtime); do printf ',%s' "$f"; done
    printf '\nosgi.bundles.defaultStartLevel=4\neclipse.product=com.prilevan.permissionanalyzer.product\n'
    printf 'eclipse.application=org.eclipse.e4.ui.workbench.swt.E4Application\nosgi.instance.area=file:%s/workspace\n' "$PWD/$L"
    # the platform bundles (p2's repository readers among them) use the JDK's XML packages without importing them
    printf 'org.osgi.framework.bootdelegation=javax.xml.*,org.xml.*,org.w3c.*\n'
} > $L/configuration/config.ini
# Equinox's launcher (not the framework's own main, which keeps the framework running) ends the process with the application
run=(java -Declipse.e4.inject.javax.warning=false -Dosgi.framework="file:$PWD/$osgi" -jar $L/org.eclipse.equinox.launcher-*.jar -configuration "$PWD/$L/configuration" -consoleLog -clean -clearPersistedState
     -application org.eclipse.e4.ui.workbench.swt.E4Application -product com.prilevan.permissionanalyzer.product "$@")
if [ -z "$DISPLAY" ]; then exec xvfb-run -a -s "-screen 0 1366x900x24" "${run[@]}"; else exec "${run[@]}"; fi
