#!/bin/sh
# Sets up the browser stand-in (stubs/browser/BrowserStandIn.kt) as this user's handler of http and
# https links, the way a browser registers itself (XDG desktop entry + mimeapps.list), so that
# java.awt.Desktop.browse (GTK/GIO on Linux) opens it.
set -e
here="$(cd "$(dirname "$0")" && pwd)"
apps="${XDG_DATA_HOME:-$HOME/.local/share}/applications"
mkdir -p "$apps"
cat > "$apps/ralsara-browser-stand-in.desktop" <<ENTRY
[Desktop Entry]
Type=Application
Name=Browser stand-in
Exec=$here/ralsara-browser %u
MimeType=x-scheme-handler/http;x-scheme-handler/https;
NoDisplay=true
ENTRY
cat > "$apps/mimeapps.list" <<LIST
[Default Applications]
x-scheme-handler/http=ralsara-browser-stand-in.desktop
x-scheme-handler/https=ralsara-browser-stand-in.desktop
LIST
echo "Browser stand-in registered in $apps"
