#!/usr/bin/env python3
"""Copies res/ to OUT and writes OUT/values/public.xml, so that aapt gives each resource that
R.java names the id R.java holds (the code uses those numbers, some as literals)."""
import os, re, shutil, sys

r_java, res, out = sys.argv[1:4]
shutil.rmtree(out, ignore_errors=True)
shutil.copytree(res, out)

ids, cls = {}, None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        cls = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)=(0x7f[0-9a-f]{6});', line)
    if m and cls != 'styleable':
        ids[(cls, m.group(1))] = m.group(2)

defined, layout_ids = set(), set()
for d in os.listdir(out):
    kind = d.split('-')[0]
    for f in os.listdir(os.path.join(out, d)):
        path = os.path.join(out, d, f)
        text = open(path, encoding='utf-8', errors='ignore').read() if f.endswith('.xml') else ''
        layout_ids.update(re.findall(r'@\+id/(\w+)', text))
        if kind == 'values':
            for t, n in re.findall(r'<(\w[\w-]*)\s+name="(\w+)"', text):
                if t == 'item':
                    continue
                t = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable',
                     'plurals': 'plurals'}.get(t, t)
                defined.add((t, n))
            for n in re.findall(r'<attr\s+name="(\w+)"', text):
                defined.add(('attr', n))
            for n in re.findall(r'<(?:enum|flag)\s+name="(\w+)"', text):
                defined.add(('id', n))
            for t, n in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
                defined.add((t, n))
        else:
            defined.add((kind, f.split('.')[0]))

lines = []
for (t, n), v in sorted(ids.items(), key=lambda e: e[1]):
    if t == 'id' and n in layout_ids or (t, n) in defined:
        lines.append('    <public type="%s" name="%s" id="%s"/>' % (t, n, v))
        if t == 'id' and (t, n) not in defined:
            lines.append('    <item type="id" name="%s"/>' % n)
with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(lines) + '\n</resources>\n')
