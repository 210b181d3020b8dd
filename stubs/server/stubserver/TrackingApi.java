package stubserver;

import static stubserver.MainApi.str;
import static stubserver.Store.m;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import stubserver.BackendStub.ApiError;
import stubserver.BackendStub.Reply;
import stubserver.BackendStub.Req;
import stubserver.BackendStub.Route;
import stubserver.Store.Cod;
import stubserver.Store.Modalidad;
import stubserver.Store.Pausa;
import stubserver.Store.Ubicacion;

/** The tracking API (TrackingApiService): modalities, pauses, locations and pause reasons. */
final class TrackingApi {
    /** Consecutive points closer than this to their group's centre form one grouped location. */
    static final double GROUP_METERS = 50;

    private final Store st;

    TrackingApi(Store st) { this.st = st; }

    void register(List<Route> r) {
        r.add(new Route("GET", "modalities/by-user", false, this::modalidades));
        r.add(new Route("GET", "pauses/by-user", false, this::pausas));
        r.add(new Route("GET", "locations/by-user", false, this::ubicaciones));
        r.add(new Route("GET", "locations/grouped/by-proximity", false, this::agrupadas));
        r.add(new Route("GET", "pause-reasons", false, this::motivos));
        r.add(new Route("POST", "modalities/start", false, this::iniciarModalidad));
        r.add(new Route("PUT", "modalities/end", false, this::finalizarModalidad));
        r.add(new Route("POST", "pauses/start", false, this::iniciarPausa));
        r.add(new Route("PUT", "pauses/end", false, this::finalizarPausa));
        r.add(new Route("POST", "locations", false, this::guardarUbicacion));
    }

    // ---------------------------------------------------------------- helpers
    private static LocalDate date(Req r) {
        LocalDate d = Store.parseDate(r.need("date"));
        if (d == null) throw new ApiError("Fecha inválida: use el formato yyyy-MM-dd");
        return d;
    }

    /** A user code the data knows: a supervisor's or seller's code or user name. */
    private String knownUser(String userCode) {
        if (userCode == null) throw new ApiError("El campo userCode es obligatorio");
        if (st.supervisorByCode(userCode) != null || st.supervisorByUser(userCode) != null || st.vendedor(userCode) != null) {
            return userCode;
        }
        throw new ApiError("Usuario no encontrado: " + userCode);
    }

    private static LocalDateTime time(JsonObject b, String field) {
        String v = str(b, field);
        if (v == null) return LocalDateTime.now().withNano(0);
        LocalDateTime t = Store.parseDateTime(v);
        if (t == null) throw new ApiError("Formato de fecha y hora inválido en " + field + ": use yyyy-MM-dd'T'HH:mm:ss");
        return t;
    }

    private static double num(JsonObject b, String field) {
        JsonElement e = b.get(field);
        if (e == null || e.isJsonNull()) throw new ApiError("El campo " + field + " es obligatorio");
        try {
            return Double.parseDouble(e.getAsString().trim());
        } catch (RuntimeException ex) {
            throw new ApiError("El campo " + field + " debe ser numérico");
        }
    }

    private static Double numOrNull(JsonObject b, String field) {
        JsonElement e = b.get(field);
        return e == null || e.isJsonNull() || e.getAsString().isBlank() ? null : num(b, field);
    }

    private static String modalityName(String status) {
        for (String m : Store.MODALIDADES) if (Store.plain(m).equals(Store.plain(status))) return m;
        throw new ApiError("Modalidad no válida: " + status);
    }

    private Cod motivo(String idOrText) {
        for (Cod c : st.s.motivosPausa)
            if (c.codigo.equals(idOrText) || Store.plain(c.descripcion).equals(Store.plain(idOrText))) return c;
        throw new ApiError("Motivo de pausa no encontrado: " + idOrText);
    }

    // ---------------------------------------------------------------- reads
    private Object motivos(Req r) {
        return st.s.motivosPausa.stream().map(c -> m("id", c.codigo, "reason", c.descripcion)).collect(Collectors.toList());
    }

    private Object modalidades(Req r) {
        String user = r.need("userCode");
        LocalDate d = date(r);
        return st.s.modalidades.stream().filter(x -> x.usuario.equals(user) && x.inicio.toLocalDate().equals(d))
                .sorted(Comparator.comparing((Modalidad x) -> x.inicio))
                .map(x -> m("id", x.id, "mode", x.modo, "status", x.modalidad, "userCode", x.usuario,
                        "startLatitude", x.lat, "startLongitude", x.lon, "endLatitude", x.latFin, "endLongitude", x.lonFin,
                        "startTime", Store.fmt(x.inicio), "endTime", Store.fmt(x.fin)))
                .collect(Collectors.toList());
    }

    private Object pausas(Req r) {
        String user = r.need("userCode");
        LocalDate d = date(r);
        return st.s.pausas.stream().filter(x -> x.usuario.equals(user) && x.inicio.toLocalDate().equals(d))
                .sorted(Comparator.comparing((Pausa x) -> x.inicio))
                .map(x -> m("id", x.id, "reason", m("id", x.motivo, "reason", st.motivos.get(x.motivo).descripcion),
                        "userCode", x.usuario, "startLatitude", x.lat, "startLongitude", x.lon, "endLatitude", x.latFin,
                        "endLongitude", x.lonFin, "startTime", Store.fmt(x.inicio), "endTime", Store.fmt(x.fin),
                        "isFinished", x.fin != null))
                .collect(Collectors.toList());
    }

    private List<Ubicacion> pointsOf(Req r) {
        String user = r.need("userCode");
        LocalDate d = date(r);
        return st.s.ubicaciones.stream().filter(u -> u.usuario.equals(user) && u.ts.toLocalDate().equals(d))
                .sorted(Comparator.comparing((Ubicacion u) -> u.ts)).collect(Collectors.toList());
    }

    private Object ubicaciones(Req r) {
        return pointsOf(r).stream().map(u -> m("latitude", u.lat, "longitude", u.lon, "timestamp", Store.fmt(u.ts),
                "userCode", u.usuario, "routeCode", u.ruta == null ? "" : u.ruta, "status", u.estado, "speed", u.velocidad,
                "customerCode", u.cliente, "establishmentCode", u.local, "isOutsideRoute", u.fueraRuta,
                "relationId", u.idRelacion, "batteryLevel", u.bateria)).collect(Collectors.toList());
    }

    /**
     * Groups the day's points in time order: a point joins the current group while it lies within
     * GROUP_METERS of the group's centre. A group's status is "Matinal" when it starts with a Matinal
     * point, "Agrupada" when it holds two or more points, else the single point's own status.
     */
    private Object agrupadas(Req r) {
        List<List<Ubicacion>> groups = new ArrayList<>();
        List<Ubicacion> cur = null;
        double cLat = 0, cLon = 0;
        for (Ubicacion u : pointsOf(r)) {
            if (cur != null && Store.meters(cLat, cLon, u.lat, u.lon) <= GROUP_METERS) {
                cur.add(u);
                cLat += (u.lat - cLat) / cur.size();
                cLon += (u.lon - cLon) / cur.size();
            } else {
                cur = new ArrayList<>(List.of(u));
                groups.add(cur);
                cLat = u.lat;
                cLon = u.lon;
            }
        }
        List<Object> out = new ArrayList<>();
        for (List<Ubicacion> g : groups) {
            Ubicacion first = g.get(0), last = g.get(g.size() - 1);
            double lat = g.stream().mapToDouble(u -> u.lat).average().orElse(0);
            double lon = g.stream().mapToDouble(u -> u.lon).average().orElse(0);
            String status = "Matinal".equals(first.estado) ? "Matinal" : g.size() > 1 ? "Agrupada" : first.estado;
            String cliente = g.stream().map(u -> u.cliente).filter(x -> x != null).findFirst().orElse("");
            String local = g.stream().map(u -> u.local).filter(x -> x != null).findFirst().orElse("");
            out.add(m("latitude", Math.round(lat * 1e6) / 1e6, "longitude", Math.round(lon * 1e6) / 1e6,
                    "startTime", Store.fmt(first.ts), "endTime", Store.fmt(last.ts),
                    "durationInSeconds", Duration.between(first.ts, last.ts).getSeconds(),
                    "isOutsideRoute", g.stream().anyMatch(u -> u.fueraRuta), "status", status,
                    "customerCode", cliente, "establishmentCode", local, "pointCount", g.size()));
        }
        return out;
    }

    // ---------------------------------------------------------------- writes
    private Object iniciarModalidad(Req r) {
        JsonObject b = r.json();
        String user = knownUser(str(b, "userCode"));
        String name = modalityName(str(b, "status"));
        LocalDateTime start = time(b, "startTime");
        LocalDate day = start.toLocalDate();
        List<Modalidad> delDia = st.s.modalidades.stream()
                .filter(x -> x.usuario.equals(user) && x.inicio.toLocalDate().equals(day)).collect(Collectors.toList());
        for (Modalidad x : delDia) {
            if (x.modalidad.equals(name)) {
                throw new ApiError(x.fin == null ? "La modalidad " + name + " ya se encuentra iniciada"
                        : "La modalidad " + name + " ya fue realizada en la fecha " + day);
            }
            if (x.fin == null) throw new ApiError("Debe finalizar la modalidad " + x.modalidad + " antes de iniciar " + name);
        }
        int i = Store.MODALIDADES.indexOf(name);
        if (i > 0) {
            String previa = Store.MODALIDADES.get(i - 1);
            boolean hecha = delDia.stream().anyMatch(x -> x.modalidad.equals(previa) && x.fin != null);
            if (!hecha) throw new ApiError("Debe finalizar la modalidad " + previa + " antes de iniciar " + name);
        }
        Modalidad x = new Modalidad();
        x.id = st.newId("MOD");
        x.usuario = user;
        x.modo = str(b, "mode");
        x.modalidad = name;
        x.lat = num(b, "startLatitude");
        x.lon = num(b, "startLongitude");
        x.inicio = start;
        st.s.modalidades.add(x);
        return new Reply(null, "Modalidad " + name + " iniciada");
    }

    private Object finalizarModalidad(Req r) {
        JsonObject b = r.json();
        String user = knownUser(str(b, "userCode"));
        String name = modalityName(str(b, "status"));
        Modalidad x = st.s.modalidades.stream().filter(m -> m.usuario.equals(user) && m.modalidad.equals(name) && m.fin == null)
                .findFirst().orElseThrow(() -> new ApiError("No hay una modalidad " + name + " iniciada para finalizar"));
        LocalDateTime end = time(b, "endTime");
        if (end.isBefore(x.inicio)) throw new ApiError("La hora de fin no puede ser anterior a la hora de inicio");
        x.fin = end;
        x.latFin = numOrNull(b, "endLatitude");
        x.lonFin = numOrNull(b, "endLongitude");
        return new Reply(null, "Modalidad " + name + " finalizada");
    }

    private Object iniciarPausa(Req r) {
        JsonObject b = r.json();
        String user = knownUser(str(b, "userCode"));
        String motivoId = str(b, "pauseReasonId");
        if (motivoId == null) throw new ApiError("Debe indicar el motivo de la pausa");
        Cod motivo = motivo(motivoId);
        if (st.s.pausas.stream().anyMatch(p -> p.usuario.equals(user) && p.fin == null)) {
            throw new ApiError("Ya existe una pausa activa; finalícela antes de iniciar otra");
        }
        Pausa p = new Pausa();
        p.id = st.newId("PAU");
        p.usuario = user;
        p.motivo = motivo.codigo;
        p.lat = num(b, "startLatitude");
        p.lon = num(b, "startLongitude");
        p.inicio = time(b, "startTime");
        st.s.pausas.add(p);
        return new Reply(null, "Pausa iniciada: " + motivo.descripcion);
    }

    private Object finalizarPausa(Req r) {
        JsonObject b = r.json();
        String user = knownUser(str(b, "userCode"));
        Pausa p = st.s.pausas.stream().filter(x -> x.usuario.equals(user) && x.fin == null).findFirst()
                .orElseThrow(() -> new ApiError("No hay ninguna pausa activa para finalizar"));
        LocalDateTime end = time(b, "endTime");
        if (end.isBefore(p.inicio)) throw new ApiError("La hora de fin no puede ser anterior a la hora de inicio");
        p.fin = end;
        p.latFin = numOrNull(b, "endLatitude");
        p.lonFin = numOrNull(b, "endLongitude");
        return new Reply(null, "Pausa finalizada");
    }

    private Object guardarUbicacion(Req r) {
        JsonObject b = r.json();
        String user = knownUser(str(b, "userCode"));
        String status = str(b, "status");
        if (status == null) throw new ApiError("El campo status es obligatorio");
        double lat = num(b, "latitude"), lon = num(b, "longitude");
        if (lat < -90 || lat > 90 || lon < -180 || lon > 180) throw new ApiError("Coordenadas fuera de rango");
        String ts = str(b, "timestamp");
        if (ts == null) throw new ApiError("El campo timestamp es obligatorio");
        Ubicacion u = new Ubicacion();
        u.usuario = user;
        u.ts = time(b, "timestamp");
        u.lat = lat;
        u.lon = lon;
        u.estado = status;
        u.velocidad = b.has("speed") && !b.get("speed").isJsonNull() ? num(b, "speed") : 0;
        JsonArray routes = b.has("routeCodes") && b.get("routeCodes").isJsonArray() ? b.getAsJsonArray("routeCodes") : new JsonArray();
        u.ruta = routes.size() > 0 && !routes.get(0).isJsonNull() ? routes.get(0).getAsString() : "";
        u.bateria = b.has("batteryLevel") && !b.get("batteryLevel").isJsonNull() ? (int) num(b, "batteryLevel") : null;
        u.codeApp = str(b, "codeApp");
        u.fueraRuta = st.outsideRoute(user, status, lat, lon);
        st.s.ubicaciones.add(u);
        return new Reply(null, "Ubicación registrada");
    }
}
