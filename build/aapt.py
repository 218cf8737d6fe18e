#!/usr/bin/env python3
"""generate-sources step: unzip the AARs that Maven copied to target/aars/, link the app's
and the libraries' resources with aapt v1 into target/resources.ap_ and write the R classes
(the app's from aapt, each library's from its own R.txt with the app's final values).
Usage: aapt.py TARGET_DIR FRAMEWORK_RES_APK (run from the project directory)."""
import glob, os, re, subprocess, sys, zipfile

target, framework = sys.argv[1:3]
manifest, app_res = 'src/main/AndroidManifest.xml', 'src/main/res'
gen, symbols, apk = f'{target}/generated-sources/r', f'{target}/aapt', f'{target}/resources.ap_'


def newest(paths):
    return max([os.path.getmtime(p) for p in paths] + [0])


inputs = [manifest, 'pom.xml', __file__] + glob.glob(f'{app_res}/**', recursive=True)
if os.path.exists(apk) and os.path.getmtime(apk) > newest(inputs) and os.path.isdir(f'{target}/classes/androidx'):
    sys.exit(0)  # up to date


def unzip_classes(aar_zip, out):
    for name in aar_zip.namelist():
        if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
            with aar_zip.open(name) as jar:
                zipfile.ZipFile(jar).extractall(out)


def library(aar):
    """Unzips one AAR, makes its values aapt v1 syntax; returns (package, res dir, R.txt lines)."""
    out = f'{target}/aar/{os.path.basename(aar)[:-4]}'
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
        unzip_classes(z, f'{target}/classes')
    package = re.search(r'package="([^"]+)"', open(f'{out}/AndroidManifest.xml').read()).group(1)
    rtxt = open(f'{out}/R.txt').read().splitlines() if os.path.exists(f'{out}/R.txt') else []
    res = f'{out}/res'
    if not os.path.isdir(res) or not os.listdir(res):
        return package, None, rtxt
    declared = set()
    for values in glob.glob(f'{res}/values*/*.xml'):
        if values.endswith('/zz_ids.xml'):
            continue
        text = open(values, encoding='utf-8').read()
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
        text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
        declared |= set(re.findall(r'<item type="id" name="([^"]+)"', text))
        open(values, 'w', encoding='utf-8').write(text)
    ids = [l.split()[2] for l in rtxt if l.startswith('int id ')]
    os.makedirs(f'{res}/values', exist_ok=True)
    with open(f'{res}/values/zz_ids.xml', 'w') as f:
        f.write('<resources>\n%s</resources>\n' % ''.join(
            f'<item type="id" name="{i}"/>\n' for i in ids if i not in declared))
    return package, res, rtxt


libs = [library(aar) for aar in sorted(glob.glob(f'{target}/aars/main/*.aar'))]
main_aars = {os.path.basename(a) for a in glob.glob(f'{target}/aars/main/*.aar')}
for aar in sorted(glob.glob(f'{target}/aars/test/*.aar')):
    if os.path.basename(aar) not in main_aars:
        with zipfile.ZipFile(aar) as z:
            unzip_classes(z, f'{target}/test-classes')

os.makedirs(gen, exist_ok=True)
os.makedirs(symbols, exist_ok=True)
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
           '-I', framework, '-S', app_res]
for _, res, _ in libs:
    if res:
        command += ['-S', res]
command += ['-J', gen, '-F', apk + '.tmp', '--output-text-symbols', symbols]
link = subprocess.run(command, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
print(''.join(l for l in link.stdout.splitlines(True) if not l.startswith('nothing matches overlay')), end='')
if link.returncode:
    sys.exit(link.returncode)

# The app's final values, by (type, name): e.g. ('id', 'webview') -> ('int', '0x7f090124').
final = {}
for line in open(f'{symbols}/R.txt'):
    kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
    final[rtype, name] = kind, value
app_package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
by_package = {}
for package, _, rtxt in libs:
    if package != app_package:
        entries = by_package.setdefault(package, {})
        for line in rtxt:
            rtype, name = line.split(' ', 3)[1:3]
            if (rtype, name) in final:
                entries[rtype, name] = final[rtype, name]
for package, entries in by_package.items():
    path = f'{gen}/{package.replace(".", "/")}'
    os.makedirs(path, exist_ok=True)
    with open(f'{path}/R.java', 'w') as f:
        f.write(f'package {package};\n\npublic final class R {{\n')
        for rtype in sorted({t for t, _ in entries}):
            f.write(f'    public static final class {rtype} {{\n')
            for (t, name), (kind, value) in sorted(entries.items()):
                if t == rtype:
                    f.write(f'        public static final {kind} {name} = {value};\n')
            f.write('    }\n')
        f.write('}\n')
os.replace(apk + '.tmp', apk)
