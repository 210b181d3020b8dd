package stubserver;

import com.google.gson.Gson;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The stand-in's data: the shapes of seed.json, loaded fresh for every server, plus the runtime
 * state the write calls change (order states, blocked sellers, modalities, pauses, locations).
 * Also the shared rules: pricing (list factor, volume discount, IGV 18 %), dates, and the JSON
 * views in the field names of the app's model classes.
 */
final class Store {
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter PERIOD = DateTimeFormatter.ofPattern("yyyyMM");
    static final BigDecimal IGV = new BigDecimal("0.18");
    static final BigDecimal HUNDRED = new BigDecimal("100");
    /** Order states as the app's Estado list names them (OrdersHeader.estados). */
    static final Map<String, String> ESTADOS = Map.of("I", "Ingresado", "G", "Aprobado", "A", "Anulado",
            "P", "Asignado", "F", "Facturado", "R", "Refacturado", "RI", "Ref-Ingresado", "B", "Rebotado");
    static final List<String> INGRESADOS = List.of("I", "RI");
    static final List<String> APROBADOS = List.of("G", "P", "F", "R");
    /** The "rechazados" of the statistics: cancelled (A) and bounced (B) orders. */
    static final List<String> RECHAZADOS = List.of("A", "B");
    static final List<String> MODALIDADES = List.of("Matinal", "Ejecución de Planificación", "Vespertina");

    // ---- seed shapes (field names as in seed.json; transient fields are filled at load) ----
    static class Cod { String codigo, descripcion; }
    static class Sede extends Cod { String empresa; }
    static class Almacen extends Cod { String localidad, sede; double lat, lon; }
    static class ListaPrecio extends Cod { BigDecimal factor; }
    static class Supervisor {
        String usuario, clave, nombre, codigo, rol;
        List<String> empresas, sedes, mesas, canales, divisiones;
    }
    static class Vendedor {
        String codigo, usuario, nombre, empresa, sede, almacen, canal, mesa, division;
        List<String> rutas;
        boolean bloqueado;
    }
    static class Ruta extends Cod { String empresa, sede; List<double[]> geovallas; }
    static class Local { String codigo, direccion, ruta, lista, estado; List<String> condiciones; double lat, lon; }
    static class Cliente {
        String codigo, nombre, dni, ruc, direccion, telefono, correo, estado, empresa, sede;
        List<Local> locales;
    }
    static class Descuento { int cantidadMinima; BigDecimal porcentaje; }
    static class Producto {
        String codigo, descripcion, unidad, proveedor, tipo, urlImagen;
        int bonificacion;
        BigDecimal precioBase, precioSugerido;
        Map<String, BigDecimal> stock;
        Descuento descuento;
    }
    static class Pedido {
        String numero, vendedor, cliente, local, estado, hora, condicion, tipoDocumento, lista, codigoApp, idRelacion;
        int diasAtras;
        LinkedHashMap<String, Integer> lineas;
        transient LocalDateTime fecha;
        transient String usuario, codigoCarrito, direccionDespacho, latitud, longitud, almacen, ruta;
        transient List<Linea> detalle;
        transient boolean stockReservado;
    }
    static class NoPedido {
        String vendedor, cliente, local, motivo, hora, idRelacion;
        int diasAtras;
        transient LocalDateTime fecha;
    }
    static class Venta { String vendedor; int mesesAtras; Map<String, BigDecimal[]> proveedores; transient String periodo; }
    static class Ubicacion {
        String usuario, hora, estado, ruta, cliente, local, idRelacion;
        int diasAtras;
        double lat, lon, velocidad;
        transient LocalDateTime ts;
        transient boolean fueraRuta;
        transient Integer bateria;
        transient String codeApp;
    }
    static class Modalidad {
        String usuario, modo, modalidad, horaInicio, horaFin;
        int diasAtras;
        double lat, lon;
        transient String id;
        transient LocalDateTime inicio, fin;
        transient Double latFin, lonFin;
    }
    static class Pausa {
        String usuario, motivo, horaInicio, horaFin;
        int diasAtras;
        double lat, lon;
        transient String id;
        transient LocalDateTime inicio, fin;
        transient Double latFin, lonFin;
    }
    static class Seed {
        List<Cod> empresas, divisiones, canales, mesas, condicionesPago, tiposDocumento, proveedores, motivosPausa;
        List<Sede> sedes;
        List<Almacen> almacenes;
        List<ListaPrecio> listasPrecio;
        List<Supervisor> supervisores;
        List<Vendedor> vendedores;
        List<Ruta> rutas;
        List<Cliente> clientes;
        List<Producto> productos;
        List<Pedido> pedidos;
        List<NoPedido> noPedidos;
        List<Venta> ventas;
        List<Ubicacion> ubicaciones;
        List<Modalidad> modalidades;
        List<Pausa> pausas;
    }

    /** One priced order line. */
    static final class Linea {
        Producto producto;
        int cantidad;
        BigDecimal precio, bruto, porcentaje, descuento, igv, total;
    }

    final Seed s;
    final Map<String, Cod> empresas, divisiones, canales, mesas, condiciones, tiposDoc, proveedores, motivos;
    final Map<String, Sede> sedes;
    final Map<String, Almacen> almacenes;
    final Map<String, ListaPrecio> listas;
    final Map<String, Vendedor> vendedores;
    final Map<String, Ruta> rutas;
    final Map<String, Cliente> clientes;
    final Map<String, Producto> productos;
    private int nextPedido, nextId = 1;

    Store(Gson gson) {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IllegalStateException("No se encontró el recurso /stubserver/seed.json");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                s = gson.fromJson(r, Seed.class);
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        empresas = index(s.empresas, c -> c.codigo);
        divisiones = index(s.divisiones, c -> c.codigo);
        canales = index(s.canales, c -> c.codigo);
        mesas = index(s.mesas, c -> c.codigo);
        condiciones = index(s.condicionesPago, c -> c.codigo);
        tiposDoc = index(s.tiposDocumento, c -> c.codigo);
        proveedores = index(s.proveedores, c -> c.codigo);
        motivos = index(s.motivosPausa, c -> c.codigo);
        sedes = index(s.sedes, c -> c.codigo);
        almacenes = index(s.almacenes, c -> c.codigo);
        listas = index(s.listasPrecio, c -> c.codigo);
        vendedores = index(s.vendedores, v -> v.codigo);
        rutas = index(s.rutas, r -> r.codigo);
        clientes = index(s.clientes, c -> c.codigo);
        productos = index(s.productos, p -> p.codigo);

        LocalDate today = LocalDate.now();
        for (Pedido p : s.pedidos) {
            Vendedor v = vendedores.get(p.vendedor);
            Cliente c = clientes.get(p.cliente);
            Local l = local(c, p.local);
            p.fecha = today.minusDays(p.diasAtras).atTime(LocalTime.parse(p.hora));
            p.usuario = v.usuario;
            p.almacen = v.almacen;
            p.ruta = l.ruta;
            p.codigoCarrito = "CAR-" + p.numero;
            p.direccionDespacho = l.direccion;
            p.latitud = String.valueOf(l.lat);
            p.longitud = String.valueOf(l.lon);
            p.detalle = new ArrayList<>();
            p.lineas.forEach((cod, cant) -> p.detalle.add(price(productos.get(cod), p.lista, cant)));
            nextPedido = Math.max(nextPedido, Integer.parseInt(p.numero) + 1);
        }
        for (NoPedido n : s.noPedidos) n.fecha = today.minusDays(n.diasAtras).atTime(LocalTime.parse(n.hora));
        for (Venta v : s.ventas) v.periodo = YearMonth.now().minusMonths(v.mesesAtras).format(PERIOD);
        for (Ubicacion u : s.ubicaciones) {
            u.ts = today.minusDays(u.diasAtras).atTime(LocalTime.parse(u.hora));
            u.fueraRuta = outsideRoute(u.usuario, u.estado, u.lat, u.lon);
            u.codeApp = "APPVEN";
        }
        for (Modalidad m : s.modalidades) {
            m.id = newId("MOD");
            m.inicio = today.minusDays(m.diasAtras).atTime(LocalTime.parse(m.horaInicio));
            if (m.horaFin != null) {
                m.fin = today.minusDays(m.diasAtras).atTime(LocalTime.parse(m.horaFin));
                m.latFin = m.lat;
                m.lonFin = m.lon;
            }
        }
        for (Pausa p : s.pausas) {
            p.id = newId("PAU");
            p.inicio = today.minusDays(p.diasAtras).atTime(LocalTime.parse(p.horaInicio));
            if (p.horaFin != null) {
                p.fin = today.minusDays(p.diasAtras).atTime(LocalTime.parse(p.horaFin));
                p.latFin = p.lat;
                p.lonFin = p.lon;
            }
        }
    }

    private static <T> Map<String, T> index(List<T> list, Function<T, String> key) {
        Map<String, T> m = new LinkedHashMap<>();
        for (T t : list) m.put(key.apply(t), t);
        return m;
    }

    String newId(String prefix) { return prefix + "-" + (nextId++); }

    String nextNumeroPedido() { return String.valueOf(nextPedido++); }

    // ---- lookups ----
    Supervisor supervisorByUser(String usuario) {
        for (Supervisor sp : s.supervisores) if (sp.usuario.equalsIgnoreCase(usuario)) return sp;
        return null;
    }

    Supervisor supervisorByCode(String codigo) {
        for (Supervisor sp : s.supervisores) if (sp.codigo.equalsIgnoreCase(codigo)) return sp;
        return null;
    }

    /** A seller by code or by user name. */
    Vendedor vendedor(String codOrUser) {
        if (codOrUser == null) return null;
        for (Vendedor v : s.vendedores)
            if (v.codigo.equalsIgnoreCase(codOrUser) || v.usuario.equalsIgnoreCase(codOrUser)) return v;
        return null;
    }

    /** A customer by code, DNI or RUC. */
    Cliente cliente(String key) {
        if (key == null || key.isBlank()) return null;
        String k = key.trim();
        for (Cliente c : s.clientes)
            if (c.codigo.equalsIgnoreCase(k) || k.equals(c.dni) || k.equals(c.ruc)) return c;
        return null;
    }

    static Local local(Cliente c, String codigo) {
        if (c == null || codigo == null) return null;
        for (Local l : c.locales) if (l.codigo.equals(codigo)) return l;
        return null;
    }

    Pedido pedido(String numero) {
        for (Pedido p : s.pedidos) if (p.numero.equals(numero)) return p;
        return null;
    }

    List<Vendedor> vendedoresDe(Supervisor sp) {
        return s.vendedores.stream().filter(v -> sp.mesas.contains(v.mesa) && sp.sedes.contains(v.sede))
                .collect(Collectors.toList());
    }

    // ---- rules ----
    static BigDecimal money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP); }

    /** The list price of a product: its base price times the price list's factor; gifts cost 0. */
    BigDecimal listPrice(Producto p, String lista) {
        if (p.bonificacion == 1) return money(BigDecimal.ZERO);
        ListaPrecio lp = lista == null ? null : listas.get(lista);
        return money(p.precioBase.multiply(lp == null ? BigDecimal.ONE : lp.factor));
    }

    /** quantity x list price, less the volume discount when reached, plus IGV 18 %. */
    Linea price(Producto p, String lista, int cantidad) {
        Linea l = new Linea();
        l.producto = p;
        l.cantidad = cantidad;
        l.precio = listPrice(p, lista);
        l.bruto = money(l.precio.multiply(BigDecimal.valueOf(cantidad)));
        l.porcentaje = (p.descuento != null && cantidad >= p.descuento.cantidadMinima)
                ? money(p.descuento.porcentaje) : money(BigDecimal.ZERO);
        l.descuento = money(l.bruto.multiply(l.porcentaje).divide(HUNDRED));
        BigDecimal base = l.bruto.subtract(l.descuento);
        l.igv = money(base.multiply(IGV));
        l.total = money(base.add(l.igv));
        return l;
    }

    static BigDecimal total(Pedido p) {
        return p.detalle.stream().map(l -> l.total).reduce(money(BigDecimal.ZERO), BigDecimal::add);
    }

    BigDecimal stock(Producto p, String almacen) {
        BigDecimal v = p.stock == null ? null : p.stock.get(almacen);
        return v == null ? BigDecimal.ZERO : v;
    }

    /** Whether a visit point of a seller lies outside every perimeter of the seller's routes. */
    boolean outsideRoute(String usuario, String estado, double lat, double lon) {
        Vendedor v = vendedor(usuario);
        if (v == null || !List.of("Pedido", "No Pedido", "Pedido Eventual").contains(estado)) return false;
        for (String r : v.rutas) {
            Ruta ruta = rutas.get(r);
            if (ruta != null && inside(ruta.geovallas, lat, lon)) return false;
        }
        return true;
    }

    static boolean inside(List<double[]> poly, double lat, double lon) {
        boolean in = false;
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            double yi = poly.get(i)[0], xi = poly.get(i)[1], yj = poly.get(j)[0], xj = poly.get(j)[1];
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** Working days (Monday to Saturday) of a month, and of it up to and including a day. */
    static int workingDays(YearMonth ym, LocalDate until) {
        int n = 0;
        for (LocalDate d = ym.atDay(1); !d.isAfter(ym.atEndOfMonth()) && !d.isAfter(until); d = d.plusDays(1))
            if (d.getDayOfWeek() != DayOfWeek.SUNDAY) n++;
        return n;
    }

    /** A date as the app sends it: dd-MM-yyyy (orders), yyyy-MM-dd (tracking) or dd/MM/yyyy. */
    static LocalDate parseDate(String s) {
        if (s == null) return null;
        for (String f : new String[] {"dd-MM-yyyy", "yyyy-MM-dd", "dd/MM/yyyy", "yyyy/MM/dd"}) {
            try {
                return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern(f));
            } catch (RuntimeException ignored) {
                // try the next form
            }
        }
        return null;
    }

    /** A date-time as the app sends it (yyyy-MM-dd'T'HH:mm:ss), with or without fraction or offset. */
    static LocalDateTime parseDateTime(String s) {
        if (s == null || s.isBlank()) return null;
        String t = s.trim();
        try {
            return LocalDateTime.parse(t);
        } catch (RuntimeException ignored) {
            // next form
        }
        try {
            return OffsetDateTime.parse(t).toLocalDateTime();
        } catch (RuntimeException ignored) {
            // next form
        }
        try {
            return LocalDateTime.parse(t, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String fmt(LocalDateTime t) { return t == null ? null : t.format(DATE_TIME); }

    /** Splits a packed code list ("M01,M02"; also ; | or spaces). */
    static List<String> codes(String packed) {
        if (packed == null || packed.isBlank()) return List.of();
        return Arrays.stream(packed.split("[,;|\\s]+")).map(String::trim).filter(x -> !x.isEmpty())
                .collect(Collectors.toList());
    }

    static boolean contains(String haystack, String needle) {
        return haystack != null && haystack.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    /** Lower case without accents, for comparing names such as "Ejecución de Planificación". */
    static String plain(String s) {
        return java.text.Normalizer.normalize(s == null ? "" : s.trim(), java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    // ---- JSON views, in the property names of the app's model classes ----
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    Map<String, Object> empresaJson(String c) { return m("codigoEmpresa", c, "descripcionEmpresa", empresas.get(c).descripcion); }
    Map<String, Object> sedeJson(String c) { return m("codigoSede", c, "descripcionSede", sedes.get(c).descripcion); }
    Map<String, Object> mesaJson(String c) { return m("codigoMesa", c, "descripcionMesa", mesas.get(c).descripcion); }
    Map<String, Object> canalJson(String c) { return m("codigoCanal", c, "descripcionCanal", canales.get(c).descripcion); }
    Map<String, Object> divisionJson(String c) { return m("codigoDivision", c, "descripcionDivision", divisiones.get(c).descripcion); }

    Map<String, Object> almacenJson(String c) {
        Almacen a = almacenes.get(c);
        return m("codigoAlmacen", a.codigo, "descripcionAlmacen", a.descripcion, "codigoLocalidad", a.localidad);
    }

    Map<String, Object> condicionJson(String c) {
        return m("codigoCondicionPago", c, "descripcionCondicionPago", condiciones.get(c).descripcion);
    }

    Map<String, Object> tipoDocJson(String c) {
        return m("codigoTipoDocumento", c, "descripcionTipoDocumento", tiposDoc.get(c).descripcion);
    }

    Map<String, Object> rutaJson(Ruta r) {
        List<Object> g = new ArrayList<>();
        for (double[] p : r.geovallas) g.add(m("latitud", p[0], "longitud", p[1]));
        return m("codigoRuta", r.codigo, "descripcionRuta", r.descripcion, "geovallas", g);
    }

    Map<String, Object> vendedorJson(Vendedor v) {
        return m("codigoVendedor", v.codigo, "empresa", empresaJson(v.empresa), "sede", sedeJson(v.sede),
                "almacen", almacenJson(v.almacen), "canal", canalJson(v.canal), "mesa", mesaJson(v.mesa),
                "division", divisionJson(v.division), "codigosRuta", String.join(",", v.rutas),
                "usuario", v.usuario, "nombreUsuario", v.nombre);
    }

    Map<String, Object> localJson(Local l) {
        ListaPrecio lp = listas.get(l.lista);
        return m("codigoLocalCliente", l.codigo, "direccionLocalCliente", l.direccion,
                "ruta", rutas.containsKey(l.ruta) ? rutaJson(rutas.get(l.ruta)) : null,
                "listaPrecio", lp == null ? null : m("codigoListaPrecio", lp.codigo, "descripcionListaPrecio", lp.descripcion),
                "condicionesPago", l.condiciones.stream().map(this::condicionJson).collect(Collectors.toList()),
                "latitud", l.lat, "longitud", l.lon, "estadoLocal", l.estado);
    }

    Map<String, Object> clienteJson(Cliente c) {
        List<Object> alm = new ArrayList<>();
        for (Almacen a : s.almacenes) if (a.sede.equals(c.sede)) alm.add(almacenJson(a.codigo));
        return m("codigoCliente", c.codigo, "nombreCliente", c.nombre, "direccionFacturacion", c.direccion,
                "dni", c.dni, "ruc", c.ruc, "telefono", c.telefono,
                "localesCliente", c.locales.stream().map(this::localJson).collect(Collectors.toList()),
                "almacenes", alm);
    }

    Map<String, Object> productoJson(Producto p, String lista, String almacen) {
        return m("codigoProducto", p.codigo, "descripcionProducto", p.descripcion, "unidadMedidaProducto", p.unidad,
                "urlImagen", p.urlImagen == null ? "" : p.urlImagen, "stockDisponible", stock(p, almacen),
                "precioSugerido", money(p.precioSugerido), "precioBase", listPrice(p, lista),
                "tipoProducto", p.tipo, "esBonificacion", p.bonificacion);
    }

    Map<String, Object> detalleJson(Linea l, String lista, String almacen) {
        BigDecimal zero = money(BigDecimal.ZERO);
        return m("producto", productoJson(l.producto, lista, almacen), "cantidad", l.cantidad,
                "importeTotal", l.total, "importeIgv", l.igv, "importePercepcion", zero,
                "importeDescuentosPaqueteVolumen", l.descuento, "importeDescuentos", l.descuento,
                "porcentajeDescuentoPaqueteVolumen", l.porcentaje, "importeIsc", zero, "importeIvap", zero);
    }

    Map<String, Object> pedidoJson(Pedido p) {
        Vendedor v = vendedores.get(p.vendedor);
        Cliente c = clientes.get(p.cliente);
        Local l = local(c, p.local);
        BigDecimal zero = money(BigDecimal.ZERO);
        BigDecimal desc = p.detalle.stream().map(x -> x.descuento).reduce(zero, BigDecimal::add);
        BigDecimal igv = p.detalle.stream().map(x -> x.igv).reduce(zero, BigDecimal::add);
        return m("numeroPedido", p.numero, "estadoPedido", p.estado, "fechaPedido", fmt(p.fecha),
                "codigoCarrito", p.codigoCarrito, "direccionDespacho", p.direccionDespacho, "codigoApp", p.codigoApp,
                "usuario", p.usuario, "empresa", empresaJson(v.empresa), "sede", sedeJson(v.sede),
                "almacen", almacenJson(p.almacen), "mesa", mesaJson(v.mesa), "vendedor", vendedorJson(v),
                "condicionPago", condicionJson(p.condicion), "tipoDocumento", tipoDocJson(p.tipoDocumento),
                "canal", canalJson(v.canal), "division", divisionJson(v.division), "cliente", clienteJson(c),
                "localCliente", l == null ? null : localJson(l), "totalPedido", total(p), "totalDescuento", desc,
                "totalDescuentoPaqueteVolumen", desc, "totalFlete", zero, "totalIgv", igv, "totalPercepcion", zero,
                "latitud", p.latitud, "longitud", p.longitud,
                "detallePedido", p.detalle.stream().map(x -> detalleJson(x, p.lista, p.almacen)).collect(Collectors.toList()));
    }
}
