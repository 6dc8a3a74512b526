#!/usr/bin/env python3
"""Build step: makes the AARs' copied res/ folders readable by Debian's aapt (v1). Edits the copies only.
- <id name="x"/> (aapt2 short form) becomes <item type="id" name="x"/>
- <macro> is dropped and each @macro/x is replaced by its value
- android:lStar (API 31) attributes and attr references are dropped
- format= is dropped from android: attr references in declare-styleable, and repeated attrs in one styleable
- percentage <dimen> becomes a fraction item
- in non-values XML, a forward "@id/x" becomes "@+id/x"
Usage: fix-res.py AAR_RES_DIR"""
import os, re, sys

root = sys.argv[1]
files = [os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith(".xml")]
macros = {}
for p in files:
    if "/values" in p:
        for name, val in re.findall(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', open(p, encoding="utf-8").read(), re.S):
            macros[name] = val.strip()

def inline(s):
    for _ in range(10):
        t = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), s)
        if t == s:
            break
        s = t
    return s

def styleable(m):
    body, seen, out = m.group(2), set(), []
    for line in re.findall(r"<attr\b[^>]*/>|<attr\b[^>]*>.*?</attr>|<!--.*?-->|\S[^<]*", body, re.S):
        a = re.match(r'<attr\b[^>]*?\bname="([^"]+)"', line)
        if a:
            if a.group(1) in seen or a.group(1) == "android:lStar":
                continue
            seen.add(a.group(1))
            if a.group(1).startswith("android:"):
                line = re.sub(r'\s+format="[^"]*"', "", line)
        out.append(line)
    return m.group(1) + "\n".join(out) + m.group(3)

for p in files:
    s = open(p, encoding="utf-8").read()
    o = s
    if "/values" in os.path.dirname(p):
        s = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'\s*<macro\s+name="[^"]+"\s*>.*?</macro>', "", s, flags=re.S)
        s = re.sub(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', styleable, s, flags=re.S)
        s = re.sub(r'\s*<attr\b[^>]*name="android:lStar"[^>]*/>', "", s)
        s = re.sub(r'\s*<item\s+name="android:lStar"[^>]*>.*?</item>', "", s, flags=re.S)
        s = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*([\d.]+%p?)\s*</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
    else:
        s = s.replace('"@id/', '"@+id/')
    s = re.sub(r'\s+android:lStar="[^"]*"', "", s)
    s = inline(s)
    if s != o:
        open(p, "w", encoding="utf-8").write(s)
