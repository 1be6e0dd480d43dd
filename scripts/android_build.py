#!/usr/bin/env python3
"""Android part of the Maven build (run in generate-sources): unpacks the aar dependencies, merges the manifests,
links the resources with Debian's aapt2 and writes the library R classes and Robolectric's inputs.

usage: android_build.py <project dir> <build dir>   (the build dir holds aars.txt, written by maven-dependency-plugin)
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

PROJECT, BUILD = sys.argv[1], sys.argv[2]
APP_PACKAGE = "com.fenrivik.philippinesnews"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID = "http://schemas.android.com/apk/res/android"
TOOLS = "http://schemas.android.com/tools"
WORK = os.path.join(BUILD, "android")
CLASSES = os.path.join(BUILD, "classes")
GEN = os.path.join(BUILD, "generated-sources", "r")


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    out = "\n".join(l for l in (r.stdout + r.stderr).splitlines() if "beyond type entryCount" not in l)
    if r.returncode != 0:
        sys.exit(f"{' '.join(cmd[:3])} failed:\n{out}")


def unpack(aar):
    """Extracts an aar once; its classes go to target/classes."""
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(WORK, "aars", name)
    if not os.path.exists(os.path.join(dest, ".done")):
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        libs = os.path.join(dest, "libs")
        jars = [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")] if os.path.isdir(libs) else []
        for jar in [os.path.join(dest, "classes.jar")] + jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(CLASSES, [n for n in z.namelist() if not n.startswith("META-INF/")])
        fix_res(os.path.join(dest, "res"))
        open(os.path.join(dest, ".done"), "w").close()
    return dest


def fix_res(res):
    """aapt2 2.19 takes neither <macro> nor the resources of API 30+ folders."""
    if not os.path.isdir(res):
        return
    for d in os.listdir(res):
        m = re.search(r"-v(\d+)", d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    macros = {}
    files = [os.path.join(r, f) for r, _, fs in os.walk(res) for f in fs if f.endswith(".xml")]
    for f in files:
        text = open(f, encoding="utf-8").read()
        if "<macro" in text:
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                macros[name] = value.strip()
            open(f, "w", encoding="utf-8").write(re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text))
    if not macros:
        return
    pattern = re.compile(r"@macro/([A-Za-z0-9_.]+)")
    for f in files:
        text = open(f, encoding="utf-8").read()
        if "@macro/" in text:
            while "@macro/" in text:
                text = pattern.sub(lambda m: macros[m.group(1)], text)
            open(f, "w", encoding="utf-8").write(text)


def merge_manifests(app_manifest, libraries):
    """The app's manifest with the libraries' permissions and application entries; tools: attributes dropped."""
    ET.register_namespace("android", ANDROID)
    app = ET.parse(app_manifest).getroot()
    application = app.find("application")
    names = {e.get(f"{{{ANDROID}}}name") for e in app.iter()}
    for lib in libraries:
        path = os.path.join(lib, "AndroidManifest.xml")
        if not os.path.exists(path):
            continue
        root = ET.fromstring(open(path, encoding="utf-8").read().replace("${applicationId}", APP_PACKAGE))
        entries = [(app, e) for e in root.findall("uses-permission")]
        if root.find("application") is not None:
            entries += [(application, e) for e in root.find("application")]
        for parent, e in entries:
            name = e.get(f"{{{ANDROID}}}name")
            if name not in names:
                names.add(name)
                parent.append(e)
            elif parent is application:
                # a same-named entry (e.g. the startup provider): its children join the one already there
                for kept in (k for k in application if k.get(f"{{{ANDROID}}}name") == name):
                    have = {c.get(f"{{{ANDROID}}}name") for c in kept}
                    kept.extend(c for c in e if c.get(f"{{{ANDROID}}}name") not in have)
    for e in app.iter():
        for k in [k for k in e.attrib if k.startswith(f"{{{TOOLS}}}")]:
            del e.attrib[k]
    merged = os.path.join(WORK, "AndroidManifest.xml")
    ET.ElementTree(app).write(merged, encoding="utf-8", xml_declaration=True)
    return merged


def lstar_shim():
    """A tiny "android" package declaring android:lStar (API 31), which Debian's framework-res lacks."""
    shim = os.path.join(WORK, "shim")
    os.makedirs(os.path.join(shim, "res", "values"), exist_ok=True)
    open(os.path.join(shim, "AndroidManifest.xml"), "w").write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>')
    open(os.path.join(shim, "res", "values", "attrs.xml"), "w").write(
        '<resources><attr name="lStar" format="float"/>'
        '<public type="attr" name="lStar" id="0x01010647"/></resources>')
    apk = os.path.join(shim, "shim.apk")
    if os.path.exists(apk):
        os.remove(apk)
    run("aapt", "package", "-x", "-M", os.path.join(shim, "AndroidManifest.xml"), "-S", os.path.join(shim, "res"),
        "-I", FRAMEWORK, "-F", apk)
    return apk


def symbols(path):
    """R.txt lines as {(type, name): (kind, value)}."""
    result = {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            result[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return result


def write_library_r(package, own, linked):
    body = []
    for rtype in sorted({t for t, _ in own}):
        body.append(f"    public static final class {rtype} {{")
        for (t, name) in sorted(own):
            if t == rtype and (t, name) in linked:
                kind, value = linked[(t, name)]
                body.append(f"        public static final {kind} {name} = {value};")
        body.append("    }")
    path = os.path.join(GEN, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w").write(f"package {package};\n\npublic final class R {{\n" + "\n".join(body) + "\n}\n")


def check_committed_ids(linked):
    """Each resource of the committed R.java keeps its committed id."""
    committed = open(os.path.join(PROJECT, "src/main/java", *APP_PACKAGE.split("."), "R.java")).read()
    wrong = []
    for rtype, block in re.findall(r"class (\w+) \{(.*?)\n    \}", committed, re.S):
        for name, value in re.findall(r"public static int (\w+) = (\d+);", block):
            got = linked.get((rtype, name))
            if got and rtype != "styleable" and int(got[1], 16) != int(value):
                wrong.append(f"R.{rtype}.{name}: committed {int(value):#x}, aapt {got[1]}")
    if wrong:
        sys.exit("resource ids differ from the committed R.java:\n" + "\n".join(wrong))


def main():
    os.makedirs(WORK, exist_ok=True)
    os.makedirs(CLASSES, exist_ok=True)
    os.makedirs(os.path.join(WORK, "assets"), exist_ok=True)
    aars = [p for p in open(os.path.join(BUILD, "aars.txt")).read().strip().split(os.pathsep) if p]
    libraries = [unpack(a) for a in aars]
    flats = []
    for lib in libraries:
        flat = os.path.join(lib, "res.flat.zip")
        if os.path.isdir(os.path.join(lib, "res")) and not os.path.exists(flat):
            run("aapt2", "compile", "--dir", os.path.join(lib, "res"), "-o", flat)
        if os.path.exists(flat):
            flats.append(flat)
    app_flat = os.path.join(WORK, "app.flat.zip")
    if os.path.exists(app_flat):
        os.remove(app_flat)
    run("aapt2", "compile", "--dir", os.path.join(PROJECT, "src/main/res"), "-o", app_flat)
    manifest = merge_manifests(os.path.join(PROJECT, "src/main/AndroidManifest.xml"), libraries)
    shutil.rmtree(GEN, ignore_errors=True)
    apk = os.path.join(WORK, "resources.ap_")
    rtxt = os.path.join(WORK, "R.txt")
    cmd = ["aapt2", "link", "-o", apk, "-I", FRAMEWORK, "-I", lstar_shim(), "--manifest", manifest,
           "--auto-add-overlay", "--java", GEN, "--output-text-symbols", rtxt]
    assets = os.path.join(PROJECT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for flat in flats + [app_flat]:
        cmd += ["-R", flat]
    run(*cmd)
    shutil.rmtree(os.path.join(GEN, *APP_PACKAGE.split(".")))
    linked = symbols(rtxt)
    check_committed_ids(linked)
    packages = {}
    for lib in libraries:
        own = os.path.join(lib, "R.txt")
        if os.path.exists(own) and os.path.getsize(own):
            package = ET.parse(os.path.join(lib, "AndroidManifest.xml")).getroot().get("package")
            packages.setdefault(package, {}).update(symbols(own))
    for package, own in packages.items():
        if package != "androidx.viewpager":
            write_library_r(package, own, linked)

main()
