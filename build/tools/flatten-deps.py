#!/usr/bin/env python3
"""Flattens the app's library graph into direct dependencies (a developer runs it after editing the roots;
the build does not).  AAR POMs name AARs without <type>, use exact version ranges and mix versions under
Maven's nearest-wins, so each node of the collected graph is written as a direct dependency at the highest
version requested (or its #family version), with its type from its own POM and all exclusions.
Usage: build/tools/flatten-deps.py build/deps-roots.txt build/test-roots.txt build/deps/pom.xml build/test-deps/pom.xml"""
import os, re, subprocess, sys, tempfile

M2 = os.path.expanduser("~/.m2/repository")

def read_roots(path):
    roots, families = [], []
    for line in open(path):
        line = line.strip()
        if line.startswith("#family"):
            _, ga, ver = line.split()
            g, _, arts = ga.partition(":")
            families.append((g, set(arts.split(",")) if arts else None, ver))
        elif line and not line.startswith("#"):
            p = line.split(":")
            roots.append((p[0], p[1], p[2], p[3] if len(p) > 3 else "jar"))
    return roots, families

def vkey(v):
    out = []
    for t in re.split(r"[.\-]", v):
        if t.isdigit():
            out.append((2, int(t), ""))
        else:
            q = {"alpha": 0, "beta": 1, "rc": 2}.get(re.sub(r"\d+", "", t).lower(), 3)
            n = int(re.sub(r"\D", "", t) or 0)
            out.append((0 if q < 3 else 1, q * 1000 + n, t))
    return out + [(1, 0, "")]

def family(g, a, families):
    for fg, arts, ver in families:
        if fg == g and (arts is None or a in arts):
            return ver
    return None

def pom(roots, pins):
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{pins.get((g, a), v)}</version><type>{t}</type></dependency>" for g, a, v, t in roots)
    mgmt = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>{t}</type></dependency>" for (g, a), v in sorted(pins.items()) for t in ("jar", "aar"))
    return f"""<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>flatten</artifactId><version>1</version><packaging>pom</packaging>
<dependencyManagement><dependencies>{mgmt}</dependencies></dependencyManagement><dependencies>{deps}</dependencies></project>"""

NODE = re.compile(r"([\w.\-]+):([\w.\-]+):(\w+)(?::[\w.\-]+)?:([\w.\-]+):(compile|runtime|provided|test|system)(?: \((.*)\))?")

def collect(roots, families, pins):
    pins = dict(pins)
    while True:
        d = tempfile.mkdtemp()
        open(os.path.join(d, "pom.xml"), "w").write(pom(roots, pins))
        r = subprocess.run(["mvn", "-B", "-q", "org.apache.maven.plugins:maven-dependency-plugin:3.6.1:tree", "-Dverbose",
                            "-DoutputFile=" + os.path.join(d, "tree.txt")], cwd=d, capture_output=True, text=True)
        if r.returncode:
            out = r.stdout + r.stderr
            found = re.findall(r"([\w.\-]+):([\w.\-]+):\w+:\[([^\]]+)\]", out) if ("No versions available" in out or "conflict among" in out) else []
            if not found:
                sys.exit(out[-6000:])
            for g, a, vs in found:
                v = max((x for x in vs.split(",") if x), key=vkey)
                pins[(g, a)] = max(v, pins.get((g, a), v), key=vkey)
                print("pinned range", g, a, pins[(g, a)], file=sys.stderr)
            continue
        seen = {}
        for line in open(os.path.join(d, "tree.txt")):
            m = NODE.search(line)
            if not m:
                continue
            g, a, _, v, _, note = m.groups()
            vs = [v] + re.findall(r"(?:managed from|conflict with) ([\w.\-]+)", note or "")
            seen.setdefault((g, a), set()).update(vs)
        new = {}
        for (g, a), vs in seen.items():
            new[(g, a)] = family(g, a, families) or max(vs | ({pins[(g, a)]} if (g, a) in pins else set()), key=vkey)
        if new == pins:
            return pins
        print(f"iterating: {len(new)} nodes", file=sys.stderr)
        pins = new

def packaging(g, a, v):
    p = os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.pom")
    m = re.search(r"<packaging>\s*([\w-]+)\s*</packaging>", open(p).read()) if os.path.exists(p) else None
    return m.group(1) if m else "jar"

def block(pins, types, skip=()):
    out = []
    for (g, a), v in sorted(pins.items()):
        if (g, a) in skip or types.get((g, a)) == "skip":
            continue
        p = types.get((g, a)) or packaging(g, a, v)
        if p == "pom":
            continue
        t = "aar" if p == "aar" else "jar"
        out.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>{t}</type>"
                   f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
    return "\n".join(out)

def write(path, text):
    s = open(path).read()
    s = re.sub(r"(<!-- BEGIN flattened deps -->\n).*?(\s*<!-- END flattened deps -->)", lambda m: m.group(1) + text + m.group(2), s, flags=re.S)
    open(path, "w").write(s)

main_roots, fam = read_roots(sys.argv[1])
test_roots, _ = read_roots(sys.argv[2])
types = {(g, a): t for g, a, _, t in main_roots + test_roots if t != "jar"}
for line in open(sys.argv[1]):  # "#type group:artifact aar|skip" where a POM's packaging is wrong or the artifact has no file
    if line.startswith("#type"):
        _, ga, t = line.split()
        types[tuple(ga.split(":"))] = t
main = collect(main_roots, fam, {})
both = collect(main_roots + test_roots, fam, main)
write(sys.argv[3], block(main, types))
write(sys.argv[4], block(types=types, pins={k: v for k, v in both.items() if k not in main or v != main[k]}))
changed = [k for k in main if both.get(k) != main[k]]
if changed:
    print("test roots raise main versions (pin them in the main roots):", changed, file=sys.stderr)
