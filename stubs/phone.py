# Remplacant (stand-in) de l'application serveur du telephone Android pour GarbeNex.
# Le vrai telephone est un appareil : il n'est pas reconstruit ici. Ce script charge un dossier de
# donnees (contacts.txt, sms.txt, calls.txt, photos/<id>.jpg), garde tout l'etat en memoire (sans
# jamais reecrire le dossier) et parle le protocole decrit dans README.md.
#
#   python3 stubs/phone.py <dossier de donnees> <port>
#
# Une ligne `sms <numero> <texte>` sur l'entree standard simule un SMS recu, pousse a chaque
# connexion principale ouverte.
import itertools
import os
import socket
import sys
import threading
import time

lock = threading.Lock()    # protege tout l'etat ci-dessous
contacts = {}              # id (int) -> dict(id, name, last, times, starred, phones, emails)
messages = []              # dicts(thread, person, address, ts, type, text), ordre d'arrivee
calls = []                 # lignes brutes du journal d'appels
photos = {}                # id de contact (int) -> octets JPEG
sessions = []              # connexions principales ouvertes : (socket, verrou d'ecriture)


# ---------- formats ----------

def parse_methods(line):
    """`id, type, valeur; id, type, valeur` ou `null` -> liste de [id, type, valeur]."""
    if line.strip() in ("", "null"):
        return []
    return [e.split(", ", 2) for e in line.split("; ") if e.count(", ") >= 2]


def parse_contact(l1, l2, l3):
    f = l1.split("/s/")
    return {"id": int(f[0]), "name": f[1], "last": f[2], "times": f[3], "starred": f[4],
            "phones": parse_methods(l2), "emails": parse_methods(l3)}


def contact_lines(c):
    def methods(lst):
        return "; ".join(", ".join(m) for m in lst) if lst else "null"
    return ["%d/s/%s/s/%s/s/%s/s/%s" % (c["id"], c["name"], c["last"], c["times"], c["starred"]),
            methods(c["phones"]), methods(c["emails"])]


def same_number(a, b):
    return a[-9:] == b[-9:]


def thread_lines(tid):
    """Le nombre de messages puis les paires (en-tete, texte), du plus recent au plus ancien."""
    msgs = [m for i, m in sorted(enumerate(messages), key=lambda x: (x[1]["ts"], x[0]), reverse=True)
            if m["thread"] == tid]
    out = [str(len(msgs))]
    for m in msgs:
        out.append("%d; %s; %s; %d; %d" % (m["thread"], m["person"], m["address"], m["ts"], m["type"]))
        out.append(m["text"].replace("\n", " "))   # un message = une ligne sur le fil
    return out


def block(name, size, lines):
    return "%s %s %d\n" % (name, size, len(lines)) + "".join(l + "\n" for l in lines)


# ---------- chargement ----------

def read_lines(path):
    if not os.path.exists(path):
        return []
    with open(path, encoding="utf-8") as f:
        return [l.rstrip("\r") for l in f.read().split("\n")]


def load(folder):
    lines = [l for l in read_lines(os.path.join(folder, "contacts.txt")) if l.strip()]
    for i in range(0, len(lines) - 2, 3):
        c = parse_contact(*lines[i:i + 3])
        contacts[c["id"]] = c
    lines = iter(read_lines(os.path.join(folder, "sms.txt")))
    for head in lines:
        if head.strip():                  # (lignes vides entre les paires ignorees)
            h = head.split("; ")
            messages.append({"thread": int(h[0]), "person": h[1], "address": h[2],
                             "ts": int(h[3]), "type": int(h[4]), "text": next(lines, "")})
    calls.extend(l for l in read_lines(os.path.join(folder, "calls.txt")) if l.strip())
    pdir = os.path.join(folder, "photos")
    if os.path.isdir(pdir):
        for name in os.listdir(pdir):
            if name.endswith(".jpg") and name[:-4].isdigit():
                with open(os.path.join(pdir, name), "rb") as f:
                    photos[int(name[:-4])] = f.read()


# ---------- etat ----------

def give_ids(new):
    """Donne aux telephones / e-mails d'id `null` des ids uniques parmi tous les telephones / e-mails."""
    ms = new["phones"] + new["emails"]
    used = [int(m[0]) for c in list(contacts.values()) + [new] for m in c["phones"] + c["emails"]
            if m[0].isdigit()]
    nxt = max(used, default=0) + 1
    for m in ms:
        if m[0] in ("null", "", "-1"):
            m[0] = str(nxt)
            nxt += 1


def thread_for(number):
    """Id de la discussion dont l'unique numero correspond a `number`, sinon un nouvel id."""
    addrs = {}
    for m in messages:
        addrs.setdefault(m["thread"], set()).add(m["address"])
    for tid, a in addrs.items():   # une seule adresse (a l'ecriture pres : 06... / +336...)
        if len({x[-9:] for x in a}) == 1 and same_number(next(iter(a)), number):
            return tid
    return max(addrs, default=0) + 1


def add_sms(number, text, person, typ):
    tid = thread_for(number)
    messages.append({"thread": tid, "person": person, "address": number,
                     "ts": int(time.time() * 1000), "type": typ, "text": text})
    return block("SMS", 1, thread_lines(tid))


def extra_lines(req):
    """Nombre de lignes qui suivent la requete."""
    w = req.split()
    if w[0] in ("ADD_CONTACT", "EDIT_CONTACT"):
        return 3
    if w[0] == "SEND_SMS" and len(w) > 2 and w[2].isdigit():
        return int(w[2])
    return 0


def handle(req, extra):
    """Traite une requete (et ses lignes suivantes `extra`). Renvoie la reponse ou None."""
    words = req.split()
    cmd = words[0]
    if cmd == "GET_CONTACTS":
        cs = sorted(contacts.values(), key=lambda c: c["id"])
        return block("CONTACTS", len(cs), [l for c in cs for l in contact_lines(c)])
    if cmd == "GET_SMS":
        tids = {}
        for m in messages:
            tids[m["thread"]] = max(tids.get(m["thread"], 0), m["ts"])
        order = sorted(tids, key=lambda t: tids[t], reverse=True)   # discussion la plus recente d'abord
        return block("SMS", len(order), [l for t in order for l in thread_lines(t)])
    if cmd == "GET_CALLS":
        return block("CALLS", len(calls), calls)
    if cmd == "GET_PHOTOS":
        ids = sorted(i for i in photos if i in contacts)
        return block("PHOTOS", len(ids), [str(i) for i in ids])
    if cmd in ("ADD_CONTACT", "EDIT_CONTACT"):
        new = parse_contact(*extra)
        give_ids(new)
        if cmd == "ADD_CONTACT":
            new["id"] = max(contacts, default=0) + 1
            new["last"], new["times"] = "0", "0"   # jamais contacte : le telephone ne garde pas le -1 du programme
            photos.pop(new["id"], None)
            contacts[new["id"]] = new
            return block("NEW_CONTACT", 1, contact_lines(new))
        old = contacts.get(new["id"])
        if old is None:
            return None
        for k in ("name", "starred", "phones", "emails"):
            old[k] = new[k]
        return block("CONTACTS", 1, contact_lines(old))
    if cmd == "REMOVE_CONTACT" and len(words) > 1 and words[1].lstrip("-").isdigit():
        if contacts.pop(int(words[1]), None) is None:
            return None
        photos.pop(int(words[1]), None)
        return block("REMOVED", words[1], [])
    if cmd in ("REMOVE_PHONES", "REMOVE_EMAILS"):
        key = "phones" if cmd == "REMOVE_PHONES" else "emails"
        for c in contacts.values():
            c[key] = [m for m in c[key] if m[0] not in words[1:]]
        return None
    if cmd == "SEND_SMS" and len(words) > 2 and words[2].isdigit():
        return add_sms(words[1], "\n".join(extra), "null", 2)
    return None   # requete inconnue : ignoree


# ---------- connexions ----------

def dec(raw):
    return raw.decode("utf-8", "replace").rstrip("\r\n")


def serve(conn):
    f = conn.makefile("rb")
    try:
        first = dec(f.readline())
        w = first.split()
        if len(w) == 2 and w[0] == "PHOTO":
            with lock:
                data = photos.get(int(w[1]), b"") if w[1].isdigit() else b""
            conn.sendall(data)
            return
        if len(w) == 2 and w[0] == "PUT_PHOTO":
            data = f.read()
            with lock:
                if data:
                    photos[int(w[1])] = data
                else:
                    photos.pop(int(w[1]), None)
            return
        session = (conn, threading.Lock())
        wlock = session[1]
        with lock:
            sessions.append(session)
        try:
            for req in itertools.chain([first], map(dec, f)):   # requetes dans l'ordre
                if not req.strip():
                    continue
                extra = [dec(f.readline()) for _ in range(extra_lines(req))]   # hors du verrou
                answer = None
                with lock:
                    try:
                        answer = handle(req.strip(), extra)
                    except (ValueError, IndexError) as e:
                        print("requete ignoree %r : %r" % (req, e), flush=True)
                    wlock.acquire()   # pris avant de lacher l'etat : les blocs partent dans son ordre
                try:
                    if answer:
                        conn.sendall(answer.encode("utf-8"))
                finally:
                    wlock.release()
        finally:
            with lock:
                sessions.remove(session)
    except (OSError, ValueError, IndexError) as e:
        print("connexion : %r" % e, flush=True)
    finally:
        f.close()
        conn.close()


def read_stdin():
    """`sms <numero> <texte>` : SMS recu, pousse a toutes les connexions principales ouvertes."""
    for line in sys.stdin or []:        # fin de l'entree standard : le serveur continue
        parts = line.rstrip("\r\n").split(" ", 2)
        if len(parts) < 2 or parts[0] != "sms" or not parts[1]:
            continue
        number, text = parts[1], parts[2] if len(parts) > 2 else ""
        with lock:
            person = next((str(c["id"]) for c in sorted(contacts.values(), key=lambda c: c["id"])
                           if any(same_number(p[2], number) for p in c["phones"])), number)
            data = add_sms(number, text, person, 1).encode("utf-8")
            targets = list(sessions)
            for _, wl in targets:
                wl.acquire()
        for conn, wl in targets:
            try:
                conn.sendall(data)
            except OSError:
                pass
            finally:
                wl.release()
        print("sms recu de %s (personne %s), pousse a %d connexion(s)" % (number, person, len(targets)),
              flush=True)


def main():
    if len(sys.argv) != 3:
        sys.exit("usage : python3 phone.py <dossier de donnees> <port>")
    load(sys.argv[1])
    port = int(sys.argv[2])
    srv = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    srv.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    srv.bind(("127.0.0.1", port))
    srv.listen(16)
    threading.Thread(target=read_stdin, daemon=True).start()
    print("telephone pret sur le port %d" % port, flush=True)
    while True:
        conn, _ = srv.accept()
        threading.Thread(target=serve, args=(conn,), daemon=True).start()


if __name__ == "__main__":
    try:
        main()
    except KeyboardInterrupt:
        pass
