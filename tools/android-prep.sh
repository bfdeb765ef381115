#!/usr/bin/env bash
# AAR + resource preparation for a plain Maven build (no Gradle, no Android SDK).
#  1. unpacks every AAR listed (in Maven's resolution order) in target/aar-main.path and
#     target/aar-test.path (both written by maven-dependency-plugin:build-classpath)
#  2. unzips each AAR's classes.jar and libs/*.jar into target/classes
#     (AARs that are only in test scope, e.g. androidx.test:monitor: into target/test-classes)
#  3. patches AAR res for aapt v1 (see below)
#  4. runs Debian's aapt (v1) over app res + all AAR res (app first = highest priority) and writes
#       target/generated-sources/r/**/R.java  (app package + extra packages given as arguments: full R)
#       target/resources.ap_                  (binary resources for Robolectric)
#       target/r-txt/R.txt                    (symbol table)
#  5. writes an R class for every AAR package containing only the symbols in that AAR's R.txt
#     (values taken from the app's R.txt) - much smaller than aapt's --extra-packages output.
# Usage: android-prep.sh <basedir> [extra.r.package ...]
set -euo pipefail
B=$(cd "${1:-.}" && pwd); shift || true
T=${BUILD_DIR:-$B/target}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$T/generated-sources/r
MANIFEST=$B/src/main/AndroidManifest.xml
RES=$B/src/main/res
ASSETS=$B/src/main/assets

# ---- up-to-date check: inputs = AAR lists, args, this script, app res, assets + manifest -------------
STAMP=$T/android-prep.stamp
new_stamp=$( { cat "$T/aar-main.path" "$T/aar-test.path" 2>/dev/null; echo "$*"; cat "$0";
               find "$RES" "$MANIFEST" "$ASSETS" -type f -printf '%P %T@ %s\n' | sort; } | md5sum | cut -d' ' -f1)
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$new_stamp" ] && [ -f "$T/resources.ap_" ] && [ -d "$GEN" ]; then
  echo "android-prep: up to date"; exit 0
fi
rm -f "$STAMP"

rm -rf "$T/aars" "$GEN" "$T/r-txt"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$GEN" "$T/r-txt"

read_path() { if [ -s "$1" ]; then tr ':' '\n' < "$1" | sed '/^$/d'; fi; }
mapfile -t MAIN < <(read_path "$T/aar-main.path")
mapfile -t ALL  < <(read_path "$T/aar-test.path")   # includeScope=test => main + test-only AARs

declare -A IS_MAIN=() SEEN=() LIB_RTXT=()
for a in "${MAIN[@]}"; do IS_MAIN[$a]=1; done

RES_ARGS=(-S "$RES")
i=0
for a in "${MAIN[@]}" "${ALL[@]}"; do
  [ -n "${SEEN[$a]:-}" ] && continue          # ALL repeats MAIN: handle each AAR once
  SEEN[$a]=1
  i=$((i+1))
  d=$T/aars/$(printf '%03d' $i)-$(basename "$a" .aar)
  mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  if [ -n "${IS_MAIN[$a]:-}" ]; then out=$T/classes; else out=$T/test-classes; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
  [ -n "${IS_MAIN[$a]:-}" ] || continue        # test-only AARs: classes only
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 compatibility fixes for AAR res written by newer AGP:
    #  <id name="x"/>                       -> <item type="id" name="x"/>  (aapt1: "Found tag id where item is expected")
    #  <attr format=".." name="android:x"/> -> <attr name="android:x"/>    (aapt1: "Attribute "android:x" has already been defined")
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    #  forward references: aapt1 needs an id to exist before "@id/x" is used -> "@+id/x" in XML files
    find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    RES_ARGS+=(-S "$d/res")
  fi
  pkg=$(grep -o '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/.*package="\([^"]*\)"/\1/')
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then LIB_RTXT[$pkg]="${LIB_RTXT[$pkg]:-} $d/R.txt"; fi
done

EXTRA=$(printf '%s\n' "$@" | awk 'NF && !s[$0]++' | paste -sd: -)
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${RES_ARGS[@]}" \
  -A "$ASSETS" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --output-text-symbols "$T/r-txt" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$T/resources.ap_"
{ set +x; } 2>/dev/null

# ---- per-library R classes (only the library's own symbols, app's final values) ----------------
app_pkg=$(grep -o '[[:space:]]package="[^"]*"' "$MANIFEST" | head -1 | sed 's/.*package="\([^"]*\)"/\1/')
for pkg in "${!LIB_RTXT[@]}"; do
  [ "$pkg" = "$app_pkg" ] && continue
  case ":$EXTRA:" in *":$pkg:"*) continue;; esac    # already has a full R
  out=$GEN/${pkg//.//}/R.java; mkdir -p "$(dirname "$out")"
  # shellcheck disable=SC2086
  cat ${LIB_RTXT[$pkg]} | awk -v pkg="$pkg" '
    FNR == NR { want[$2 " " $3] = 1; next }           # library R.txt(s): "int[]|int <type> <name> ..."
    ($2 " " $3) in want {
      t = $2
      if ($1 == "int[]") { v = $0; sub(/^[^{]*\{/, "", v); sub(/\}[^}]*$/, "", v)
                           line = "    public static final int[] " $3 " = {" v "};" }
      else                 line = "    public static final int " $3 " = " $4 ";"
      n[t]++; body[t, n[t]] = line
    }
    END {
      print "/* generated by android-prep.sh from the app R.txt */"
      print "package " pkg ";"
      print "public final class R {"
      for (t in n) {
        print "  public static final class " t " {"
        for (k = 1; k <= n[t]; k++) print body[t, k]
        print "  }"
      }
      print "}"
    }' /dev/stdin "$T/r-txt/R.txt" > "$out"
done

echo "$new_stamp" > "$STAMP"
