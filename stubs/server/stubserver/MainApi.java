package stubserver;

import static stubserver.Store.m;
import static stubserver.Store.money;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import stubserver.BackendStub.ApiError;
import stubserver.BackendStub.Reply;
import stubserver.BackendStub.Req;
import stubserver.BackendStub.Route;
import stubserver.Store.Cliente;
import stubserver.Store.Linea;
import stubserver.Store.Local;
import stubserver.Store.NoPedido;
import stubserver.Store.Pedido;
import stubserver.Store.Producto;
import stubserver.Store.Ruta;
import stubserver.Store.Supervisor;
import stubserver.Store.Venta;
import stubserver.Store.Vendedor;

/** The main API: every method of the ApiService interfaces except TrackingApiService. */
final class MainApi {
    private final BackendStub stub;
    private final Store st;

    MainApi(BackendStub stub) {
        this.stub = stub;
        this.st = stub.store;
    }

    void register(List<Route> r) {
        r.add(new Route("POST", "autenticacion", true, this::login));
        r.add(new Route("GET", "supervisor/mesas/{}", false, this::mesas));
        r.add(new Route("GET", "supervisor/canales/{}", false, this::canales));
        r.add(new Route("PUT", "supervisor/bloquear-acceso/{}", false, this::bloquearAcceso));
        r.add(new Route("GET", "supervisor/{}", false, this::supervisor));
        r.add(new Route("GET", "pedidos/bandeja", false, this::bandejaPedidos));
        r.add(new Route("GET", "pedidos/estadisticas/{}", false, this::estadisticasPedidos));
        r.add(new Route("DELETE", "pedidos/anular/{}", false, this::anularPedido));
        r.add(new Route("GET", "pedidos/{}", false, this::detallePedido));
        r.add(new Route("POST", "toma-pedido", false, this::guardarPedido));
        r.add(new Route("POST", "toma-pedido/previsualizar", false, this::previsualizar));
        r.add(new Route("GET", "toma-pedido/productos-sugeridos", false, this::productosSugeridos));
        r.add(new Route("GET", "toma-pedido/productos", false, this::productos));
        r.add(new Route("GET", "toma-pedido/cliente", false, this::cliente));
        r.add(new Route("GET", "toma-pedido/bandeja-clientes", false, this::bandejaClientes));
        r.add(new Route("GET", "estadisticas-ventas/periodos", false, this::periodos));
        r.add(new Route("GET", "estadisticas-ventas", false, this::estadisticaVentas));
        r.add(new Route("GET", "estadisticas-ventas/proveedor", false, this::estadisticaProveedor));
        r.add(new Route("GET", "estadisticas-ventas/detalle", false, this::estadisticaDetalle));
        r.add(new Route("GET", "vendedores/bandeja", false, this::bandejaVendedores));
        r.add(new Route("GET", "vendedores/rutas", false, this::rutasVendedor));
        r.add(new Route("GET", "vendedores/clientes/{}", false, this::clientesVendedor));
        r.add(new Route("GET", "vendedores/{}", false, this::vendedoresSupervisor));
        r.add(new Route("GET", "tracking/pedidos", false, this::trackingPedidos));
        r.add(new Route("GET", "tracking/clientes", false, this::trackingClientes));
        r.add(new Route("GET", "tracking/no-pedidos", false, this::trackingNoPedidos));
        r.add(new Route("GET", "tracking/perimetros", false, this::trackingPerimetros));
    }

    // ---------------------------------------------------------------- helpers
    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        String v = e.getAsString().trim();
        return v.isEmpty() ? null : v;
    }

    static String or(String v, String def) { return v == null ? def : v; }

    private Supervisor supervisor(String usuario) {
        Supervisor sp = st.supervisorByUser(usuario);
        if (sp == null) throw new ApiError("No se encontró el supervisor " + usuario);
        return sp;
    }

    private Vendedor vendedor(String codigo) {
        Vendedor v = st.vendedor(codigo);
        if (v == null) throw new ApiError("No se encontró el vendedor " + codigo);
        return v;
    }

    private boolean ofSupervisor(Supervisor sp, Pedido p) {
        Vendedor v = st.vendedores.get(p.vendedor);
        return sp.mesas.contains(v.mesa) && sp.sedes.contains(v.sede);
    }

    private static boolean today(LocalDateTime t) { return t.toLocalDate().equals(LocalDate.now()); }

    private static String periodOf(LocalDateTime t) { return t.format(Store.PERIOD); }

    private static BigDecimal pct(BigDecimal part, BigDecimal whole) {
        return whole.signum() == 0 ? money(BigDecimal.ZERO)
                : part.multiply(Store.HUNDRED).divide(whole, 2, RoundingMode.HALF_UP);
    }

    /** A Page as the app reads it: content, totalElements, totalPages, number, size. */
    private static Map<String, Object> page(List<?> all, Req r) {
        int pagina = r.intQ("pagina", 0);
        int size = r.intQ("registrosPorPagina", 10);
        if (pagina < 0 || size < 1) throw new ApiError("Parámetros de paginación inválidos");
        int from = Math.min(pagina * size, all.size());
        List<?> content = all.subList(from, Math.min(from + size, all.size()));
        int totalPages = (all.size() + size - 1) / size;
        return m("content", content, "totalElements", (long) all.size(), "totalPages", totalPages,
                "number", pagina, "size", size, "numberOfElements", content.size(), "first", pagina == 0,
                "last", pagina >= totalPages - 1, "empty", content.isEmpty());
    }

    // ---------------------------------------------------------------- sign-in and supervisor
    private Object login(Req r) {
        JsonObject b = r.json();
        String usuario = str(b, "usuario");
        String clave = b.has("clave") && !b.get("clave").isJsonNull() ? b.get("clave").getAsString() : "";
        if (usuario == null || clave.isEmpty()) throw new ApiError("Ingrese usuario y contraseña");
        Supervisor sp = st.supervisorByUser(usuario);
        if (sp == null || !sp.clave.equals(clave)) throw new ApiError("Usuario o contraseña incorrectos");
        return new Reply(m("usuario", sp.usuario, "nombreUsuario", sp.nombre, "token", stub.issueToken()),
                "Bienvenido(a), " + sp.nombre);
    }

    private Object supervisor(Req r) {
        Supervisor sp = supervisor(r.var(0));
        return m("usuario", sp.usuario, "nombreUsuario", sp.nombre, "codigoSupervisor", sp.codigo,
                "codigosEmpresas", String.join(",", sp.empresas), "codigosSedes", String.join(",", sp.sedes),
                "codigosCanales", String.join(",", sp.canales), "codigosMesas", String.join(",", sp.mesas),
                "codigosDivisiones", String.join(",", sp.divisiones), "rol", sp.rol);
    }

    private Object mesas(Req r) {
        return supervisor(r.var(0)).mesas.stream().map(st::mesaJson).collect(Collectors.toList());
    }

    private Object canales(Req r) {
        return supervisor(r.var(0)).canales.stream().map(st::canalJson).collect(Collectors.toList());
    }

    private Object bloquearAcceso(Req r) {
        Vendedor v = vendedor(r.var(0));
        if (v.bloqueado) throw new ApiError("El vendedor " + v.nombre + " ya tiene el acceso bloqueado");
        v.bloqueado = true;
        return new Reply(true, "Se bloqueó el acceso del vendedor " + v.nombre);
    }

    // ---------------------------------------------------------------- orders
    private Object bandejaPedidos(Req r) {
        Supervisor sp = supervisor(r.need("usuarioSupervisor"));
        LocalDate fecha = Store.parseDate(r.need("fecha"));
        if (fecha == null) throw new ApiError("Fecha inválida: use el formato dd-MM-yyyy");
        String estado = r.q("codigoEstado");
        if (estado != null && !Store.ESTADOS.containsKey(estado)) throw new ApiError("Estado de pedido no válido: " + estado);
        String tipo = Store.plain(r.q("tipoBusqueda")), busqueda = r.q("busqueda");
        List<Object> rows = st.s.pedidos.stream()
                .filter(p -> ofSupervisor(sp, p) && p.fecha.toLocalDate().equals(fecha))
                .filter(p -> estado == null || p.estado.equals(estado))
                .filter(p -> busqueda == null || matchesPedido(p, tipo, busqueda))
                .sorted(Comparator.comparing((Pedido p) -> p.fecha).thenComparing(p -> p.numero).reversed())
                .map(st::pedidoJson).collect(Collectors.toList());
        return page(rows, r);
    }

    private boolean matchesPedido(Pedido p, String tipo, String q) {
        Vendedor v = st.vendedores.get(p.vendedor);
        Cliente c = st.clientes.get(p.cliente);
        boolean byVendedor = Store.contains(v.nombre, q) || Store.contains(v.codigo, q) || Store.contains(v.usuario, q);
        boolean byCliente = Store.contains(c.nombre, q) || Store.contains(c.codigo, q)
                || Store.contains(c.dni, q) || Store.contains(c.ruc, q);
        boolean byPedido = Store.contains(p.numero, q);
        switch (tipo) {
            case "vendedor": return byVendedor;
            case "cliente": return byCliente;
            case "pedido": case "numero": case "numeropedido": return byPedido;
            default: return byVendedor || byCliente || byPedido;
        }
    }

    private Object estadisticasPedidos(Req r) {
        Supervisor sp = supervisor(r.var(0));
        int[] n = new int[3];
        BigDecimal[] monto = {money(BigDecimal.ZERO), money(BigDecimal.ZERO), money(BigDecimal.ZERO)};
        for (Pedido p : st.s.pedidos) {
            if (!ofSupervisor(sp, p) || !today(p.fecha)) continue;
            int k = Store.INGRESADOS.contains(p.estado) ? 0 : Store.APROBADOS.contains(p.estado) ? 1
                    : Store.RECHAZADOS.contains(p.estado) ? 2 : -1;
            if (k < 0) continue;
            n[k]++;
            monto[k] = monto[k].add(Store.total(p));
        }
        return m("cantidadPedidosIngresados", n[0], "montoTotalPedidosIngresados", monto[0],
                "cantidadPedidosAprobados", n[1], "montoTotalPedidosAprobados", monto[1],
                "cantidadPedidosRechazados", n[2], "montoTotalPedidosRechazados", monto[2]);
    }

    private Object detallePedido(Req r) {
        Pedido p = st.pedido(r.var(0));
        if (p == null) throw new ApiError("No se encontró el pedido N° " + r.var(0));
        return p.detalle.stream().map(l -> st.detalleJson(l, p.lista, p.almacen)).collect(Collectors.toList());
    }

    private Object anularPedido(Req r) {
        Supervisor sp = supervisor(r.need("usuarioSupervisor"));
        Pedido p = st.pedido(r.var(0));
        if (p == null) throw new ApiError("No se encontró el pedido N° " + r.var(0));
        if (!ofSupervisor(sp, p)) throw new ApiError("El pedido N° " + p.numero + " no pertenece a las mesas del supervisor");
        if (p.estado.equals("A")) throw new ApiError("El pedido N° " + p.numero + " ya se encuentra anulado");
        if (!Store.INGRESADOS.contains(p.estado)) {
            throw new ApiError("El pedido N° " + p.numero + " no puede ser anulado porque se encuentra en estado "
                    + Store.ESTADOS.get(p.estado));
        }
        p.estado = "A";
        if (p.stockReservado) {
            for (Linea l : p.detalle) l.producto.stock.merge(p.almacen, BigDecimal.valueOf(l.cantidad), BigDecimal::add);
            p.stockReservado = false;
        }
        return new Reply(true, "El pedido N° " + p.numero + " fue anulado correctamente");
    }

    // ---------------------------------------------------------------- order taking
    /** Validates an order's parts and prices its lines; the result is not stored. */
    private Pedido draft(Vendedor v, Cliente c, String codLocal, String lista, String condicion, String tipoDoc,
                         String almacen, String ruta, Map<String, Integer> cantidades) {
        if (v.bloqueado) throw new ApiError("El vendedor " + v.nombre + " tiene el acceso bloqueado");
        if (!"A".equals(c.estado)) throw new ApiError("El cliente " + c.nombre + " se encuentra inactivo");
        if (!c.empresa.equals(v.empresa) || !c.sede.equals(v.sede)) {
            throw new ApiError("El cliente " + c.nombre + " no pertenece a la sede del vendedor " + v.nombre);
        }
        if (codLocal == null) throw new ApiError("Debe indicar el local (dirección de despacho) del cliente");
        Local l = Store.local(c, codLocal);
        if (l == null) throw new ApiError("El local " + codLocal + " no pertenece al cliente " + c.nombre);
        if (!"A".equals(l.estado)) throw new ApiError("El local " + l.direccion + " se encuentra inactivo");
        Pedido p = new Pedido();
        p.vendedor = v.codigo;
        p.cliente = c.codigo;
        p.local = l.codigo;
        p.lista = or(lista, l.lista);
        if (!st.listas.containsKey(p.lista)) throw new ApiError("Lista de precios no válida: " + p.lista);
        p.condicion = or(condicion, l.condiciones.get(0));
        if (!l.condiciones.contains(p.condicion)) {
            throw new ApiError("La condición de pago " + p.condicion + " no está habilitada para el local del cliente");
        }
        p.tipoDocumento = or(tipoDoc, c.ruc != null ? "01" : "02");
        if (!st.tiposDoc.containsKey(p.tipoDocumento)) throw new ApiError("Tipo de documento no válido: " + p.tipoDocumento);
        if (p.tipoDocumento.equals("01") && c.ruc == null) throw new ApiError("El cliente no tiene RUC: solo se puede emitir boleta");
        p.almacen = or(almacen, v.almacen);
        if (!st.almacenes.containsKey(p.almacen)) throw new ApiError("Almacén no válido: " + p.almacen);
        p.ruta = or(ruta, l.ruta);
        p.direccionDespacho = l.direccion;
        p.latitud = String.valueOf(l.lat);
        p.longitud = String.valueOf(l.lon);
        if (cantidades.isEmpty()) throw new ApiError("El pedido no tiene productos");
        p.lineas = new LinkedHashMap<>();
        p.detalle = new ArrayList<>();
        for (Map.Entry<String, Integer> e : cantidades.entrySet()) {
            Producto pr = st.productos.get(e.getKey());
            if (pr == null) throw new ApiError("No se encontró el producto " + e.getKey());
            if (e.getValue() == null || e.getValue() <= 0) throw new ApiError("Cantidad no válida para " + pr.descripcion);
            BigDecimal stock = st.stock(pr, p.almacen);
            if (stock.compareTo(BigDecimal.valueOf(e.getValue())) < 0) {
                throw new ApiError("Stock insuficiente para " + pr.descripcion + " (disponible: " + stock.toPlainString() + ")");
            }
            p.lineas.put(pr.codigo, e.getValue());
            p.detalle.add(st.price(pr, p.lista, e.getValue()));
        }
        return p;
    }

    private Map<String, Object> tomaPedidoJson(Pedido p, JsonObject extra) {
        Vendedor v = st.vendedores.get(p.vendedor);
        Cliente c = st.clientes.get(p.cliente);
        BigDecimal zero = money(BigDecimal.ZERO);
        BigDecimal desc = p.detalle.stream().map(x -> x.descuento).reduce(zero, BigDecimal::add);
        BigDecimal igv = p.detalle.stream().map(x -> x.igv).reduce(zero, BigDecimal::add);
        BigDecimal total = Store.total(p);
        Supervisor sp = st.s.supervisores.stream().filter(x -> x.mesas.contains(v.mesa)).findFirst().orElse(null);
        return m("numeroPedido", p.numero, "estadoPedido", p.estado, "fechaPedido", Store.fmt(p.fecha),
                "codigoCarrito", p.codigoCarrito, "direccionDespacho", p.direccionDespacho, "codigoApp", p.codigoApp,
                "usuario", p.usuario, "telefono", c.telefono, "codigoEmpresa", v.empresa, "codigoSede", v.sede,
                "codigoAlmacen", p.almacen, "codigoMesa", v.mesa, "codigoRuta", p.ruta, "codigoVendedor", v.codigo,
                "codigoCondicionPago", p.condicion, "codigoTipoDocumento", p.tipoDocumento, "codigoCanal", v.canal,
                "codigoDivision", v.division, "codigoLocalidad", st.almacenes.get(p.almacen).localidad,
                "codigoCliente", c.codigo, "codigoListaPrecio", p.lista, "codigoLocalCliente", p.local,
                "codigoSupervisor", sp == null ? null : sp.codigo, "subtotal", total.subtract(igv),
                "totalPedido", total, "totalDescuento", desc, "totalDescuentoPaqueteVolumen", desc, "totalFlete", zero,
                "totalIgv", igv, "totalPercepcion", zero, "latitud", p.latitud, "longitud", p.longitud,
                "batteryLevel", extra != null && extra.has("batteryLevel") && !extra.get("batteryLevel").isJsonNull()
                        ? extra.get("batteryLevel").getAsInt() : null,
                "detallePedido", p.detalle.stream().map(x -> st.detalleJson(x, p.lista, p.almacen)).collect(Collectors.toList()));
    }

    /** POST toma-pedido/previsualizar: prices a CARRITO (cabecera + detalleCarrito) from the products' data. */
    private Object previsualizar(Req r) {
        JsonObject b = r.json();
        JsonObject cab = b.has("cabecera") && b.get("cabecera").isJsonObject() ? b.getAsJsonObject("cabecera") : null;
        if (cab == null) throw new ApiError("El carrito no tiene cabecera");
        String codVendedor = or(str(cab, "codVendedor"), str(cab, "usuarioVendedor"));
        if (codVendedor == null) throw new ApiError("El carrito no indica el vendedor");
        Vendedor v = vendedor(codVendedor);
        String codCliente = str(cab, "codCliente");
        if (codCliente == null) throw new ApiError("El carrito no indica el cliente");
        Cliente c = st.cliente(codCliente);
        if (c == null) throw new ApiError("No se encontró el cliente " + codCliente);
        Map<String, Integer> cant = new LinkedHashMap<>();
        JsonArray det = b.has("detalleCarrito") && b.get("detalleCarrito").isJsonArray() ? b.getAsJsonArray("detalleCarrito") : new JsonArray();
        for (JsonElement e : det) {
            JsonObject d = e.getAsJsonObject();
            String cod = str(d, "codItem");
            if (cod == null) throw new ApiError("Hay una línea del carrito sin producto");
            cant.merge(cod, d.has("cantidad") ? d.get("cantidad").getAsInt() : 0, Integer::sum);
        }
        Pedido p = draft(v, c, str(cab, "codLocal"), str(cab, "codLista"), str(cab, "codCondicion"),
                str(cab, "codTipoDoc"), str(cab, "codAlmacen"), str(cab, "codRuta"), cant);
        p.fecha = LocalDateTime.now().withNano(0);
        p.codigoCarrito = or(str(cab, "idCarrito"), st.newId("CAR"));
        p.codigoApp = str(cab, "codApp");
        p.usuario = str(cab, "usuario");
        if (str(cab, "y") != null && str(cab, "x") != null) {
            p.latitud = str(cab, "y");
            p.longitud = str(cab, "x");
        }
        return new Reply(tomaPedidoJson(p, null), "Carrito calculado correctamente");
    }

    /** POST toma-pedido: stores a TomaPedido as a new order in state I (Ingresado). */
    private Object guardarPedido(Req r) {
        JsonObject b = r.json();
        String codVendedor = str(b, "codigoVendedor");
        if (codVendedor == null) throw new ApiError("Debe indicar el vendedor del pedido");
        Vendedor v = vendedor(codVendedor);
        if (str(b, "codigoEmpresa") != null && !v.empresa.equals(str(b, "codigoEmpresa"))) {
            throw new ApiError("La empresa " + str(b, "codigoEmpresa") + " no corresponde al vendedor");
        }
        if (str(b, "codigoSede") != null && !v.sede.equals(str(b, "codigoSede"))) {
            throw new ApiError("La sede " + str(b, "codigoSede") + " no corresponde al vendedor");
        }
        String codCliente = str(b, "codigoCliente");
        if (codCliente == null) throw new ApiError("Debe indicar el cliente del pedido");
        Cliente c = st.cliente(codCliente);
        if (c == null) throw new ApiError("No se encontró el cliente " + codCliente);
        Map<String, Integer> cant = new LinkedHashMap<>();
        JsonArray det = b.has("detallePedido") && b.get("detallePedido").isJsonArray() ? b.getAsJsonArray("detallePedido") : new JsonArray();
        for (JsonElement e : det) {
            JsonObject d = e.getAsJsonObject();
            JsonObject prod = d.has("producto") && d.get("producto").isJsonObject() ? d.getAsJsonObject("producto") : null;
            String cod = str(prod, "codigoProducto");
            if (cod == null) throw new ApiError("Hay una línea del pedido sin producto");
            cant.merge(cod, d.has("cantidad") && !d.get("cantidad").isJsonNull() ? d.get("cantidad").getAsInt() : 0, Integer::sum);
        }
        Pedido p = draft(v, c, str(b, "codigoLocalCliente"), str(b, "codigoListaPrecio"), str(b, "codigoCondicionPago"),
                str(b, "codigoTipoDocumento"), str(b, "codigoAlmacen"), str(b, "codigoRuta"), cant);
        p.numero = st.nextNumeroPedido();
        p.estado = "I";
        p.fecha = LocalDateTime.now().withNano(0);
        p.hora = p.fecha.toLocalTime().toString();
        p.codigoApp = or(str(b, "codigoApp"), "APPSUP");
        p.idRelacion = "REL-" + p.numero;
        p.usuario = or(str(b, "usuario"), v.usuario);
        p.codigoCarrito = or(str(b, "codigoCarrito"), "CAR-" + p.numero);
        p.direccionDespacho = or(str(b, "direccionDespacho"), p.direccionDespacho);
        p.latitud = or(str(b, "latitud"), p.latitud);
        p.longitud = or(str(b, "longitud"), p.longitud);
        for (Linea l : p.detalle) l.producto.stock.merge(p.almacen, BigDecimal.valueOf(-l.cantidad), BigDecimal::add);
        p.stockReservado = true;
        st.s.pedidos.add(p);
        return new Reply(p.numero, "Pedido N° " + p.numero + " registrado correctamente");
    }

    /** The eight filters of the product calls; all required. */
    private final class ProductFilter {
        final Vendedor vendedor;
        final Cliente cliente;
        final String lista, almacen;

        ProductFilter(Req r) {
            vendedor = vendedor(r.need("usuarioVendedor"));
            String empresa = r.need("codigoEmpresa"), sede = r.need("codigoSede");
            String canal = r.need("codigoCanal");
            lista = r.need("codigoListaPrecio");
            String condicion = r.need("codigoCondicionPago");
            String codCliente = r.need("codigoCliente");
            almacen = r.need("codigoAlmacen");
            if (!vendedor.empresa.equals(empresa) || !vendedor.sede.equals(sede)) {
                throw new ApiError("La empresa y sede no corresponden al vendedor " + vendedor.nombre);
            }
            if (!st.canales.containsKey(canal)) throw new ApiError("Canal no válido: " + canal);
            if (!st.listas.containsKey(lista)) throw new ApiError("Lista de precios no válida: " + lista);
            if (!st.condiciones.containsKey(condicion)) throw new ApiError("Condición de pago no válida: " + condicion);
            if (!st.almacenes.containsKey(almacen)) throw new ApiError("Almacén no válido: " + almacen);
            cliente = st.cliente(codCliente);
            if (cliente == null) throw new ApiError("No se encontró el cliente " + codCliente);
        }
    }

    private Object productos(Req r) {
        ProductFilter f = new ProductFilter(r);
        String q = r.q("busqueda");
        List<Object> rows = st.s.productos.stream()
                .filter(p -> q == null || Store.contains(p.codigo, q) || Store.contains(p.descripcion, q)
                        || Store.contains(st.proveedores.get(p.proveedor).descripcion, q))
                .map(p -> st.productoJson(p, f.lista, f.almacen)).collect(Collectors.toList());
        return page(rows, r);
    }

    /** Up to five products: those the customer bought most often, else the seller's best sellers. */
    private Object productosSugeridos(Req r) {
        ProductFilter f = new ProductFilter(r);
        Map<String, Integer> freq = new HashMap<>();
        for (Pedido p : st.s.pedidos)
            if (p.cliente.equals(f.cliente.codigo) && !p.estado.equals("A")) p.lineas.keySet().forEach(k -> freq.merge(k, 1, Integer::sum));
        if (freq.isEmpty()) {
            for (Pedido p : st.s.pedidos)
                if (p.vendedor.equals(f.vendedor.codigo) && !p.estado.equals("A")) p.lineas.forEach((k, n) -> freq.merge(k, n, Integer::sum));
        }
        return freq.entrySet().stream().map(e -> st.productos.get(e.getKey()))
                .filter(p -> p.bonificacion == 0)
                .sorted(Comparator.comparing((Producto p) -> -freq.get(p.codigo)).thenComparing(p -> p.codigo))
                .limit(5).map(p -> st.productoJson(p, f.lista, f.almacen)).collect(Collectors.toList());
    }

    private Object cliente(Req r) {
        String cod = r.need("codigoCliente");
        String empresa = r.need("codigoEmpresa"), sede = r.need("codigoSede"), division = r.need("codigoDivision");
        if (!st.divisiones.containsKey(division)) throw new ApiError("División no válida: " + division);
        Cliente c = st.cliente(cod);
        if (c == null || !c.empresa.equals(empresa) || !c.sede.equals(sede)) throw new ApiError("No se encontró el cliente " + cod);
        if (!"A".equals(c.estado)) throw new ApiError("El cliente " + c.nombre + " se encuentra inactivo");
        return st.clienteJson(c);
    }

    private Object bandejaClientes(Req r) {
        String empresa = r.need("codigoEmpresa"), sede = r.need("codigoSede"), division = r.need("codigoDivision");
        if (!st.divisiones.containsKey(division)) throw new ApiError("División no válida: " + division);
        String tipo = Store.plain(r.q("tipoBusqueda")), q = r.q("busqueda");
        List<Object> rows = st.s.clientes.stream()
                .filter(c -> c.empresa.equals(empresa) && c.sede.equals(sede))
                .filter(c -> q == null || matchesCliente(c, tipo, q))
                .map(c -> m("codigoCliente", c.codigo, "estado", c.estado,
                        "estadoLocal", c.locales.stream().anyMatch(l -> "A".equals(l.estado)) ? "A" : "I",
                        "nombreCliente", c.nombre, "direccionFacturacion", c.direccion,
                        "tienePedidoHoy", st.s.pedidos.stream().anyMatch(p -> p.cliente.equals(c.codigo) && today(p.fecha) && !p.estado.equals("A")),
                        "tieneNoPedidoHoy", st.s.noPedidos.stream().anyMatch(n -> n.cliente.equals(c.codigo) && today(n.fecha)),
                        "tieneTelefono", c.telefono != null && !c.telefono.isBlank(),
                        "tieneCorreo", c.correo != null && !c.correo.isBlank(),
                        "tieneCoordenadas", c.locales.stream().anyMatch(l -> l.lat != 0 && l.lon != 0),
                        "dni", c.dni, "ruc", c.ruc))
                .collect(Collectors.toList());
        return page(rows, r);
    }

    private static boolean matchesCliente(Cliente c, String tipo, String q) {
        boolean byCodigo = Store.contains(c.codigo, q);
        boolean byNombre = Store.contains(c.nombre, q);
        boolean byDoc = Store.contains(c.dni, q) || Store.contains(c.ruc, q);
        boolean byDir = Store.contains(c.direccion, q) || c.locales.stream().anyMatch(l -> Store.contains(l.direccion, q));
        switch (tipo) {
            case "codigo": case "codigocliente": return byCodigo;
            case "nombre": case "cliente": case "razonsocial": case "razon social": case "nombrecliente": return byNombre;
            case "documento": case "dni": case "ruc": case "dni/ruc": case "dniruc": return byDoc;
            case "direccion": return byDir;
            default: return byCodigo || byNombre || byDoc || byDir;
        }
    }

    // ---------------------------------------------------------------- sales statistics
    private List<String> periods() {
        return new ArrayList<>(new TreeSet<>(st.s.ventas.stream().map(v -> v.periodo).collect(Collectors.toList())));
    }

    private Object periodos(Req r) { return periods(); }

    /** The sellers the statistics filters select; codigoVendedor may be a seller's or a supervisor's code. */
    private List<Vendedor> statSellers(Req r) {
        List<String> emp = Store.codes(r.need("codigosEmpresas")), sed = Store.codes(r.need("codigosSedes"));
        List<String> mes = Store.codes(r.q("codigosMesas")), can = Store.codes(r.q("codigosCanales"));
        List<String> div = Store.codes(r.q("codigosDivisiones"));
        String cv = r.q("codigoVendedor");
        List<Vendedor> base;
        if (cv == null) {
            base = st.s.vendedores;
        } else if (st.vendedor(cv) != null) {
            base = List.of(st.vendedor(cv));
        } else if (st.supervisorByCode(cv) != null) {
            base = st.vendedoresDe(st.supervisorByCode(cv));
        } else {
            throw new ApiError("No se encontró el vendedor o supervisor " + cv);
        }
        Predicate<Vendedor> ok = v -> emp.contains(v.empresa) && sed.contains(v.sede) && (mes.isEmpty() || mes.contains(v.mesa))
                && (can.isEmpty() || can.contains(v.canal)) && (div.isEmpty() || div.contains(v.division));
        return base.stream().filter(ok).collect(Collectors.toList());
    }

    private String period(Req r, boolean required) {
        String p = required ? r.need("periodo") : r.q("periodo");
        List<String> all = periods();
        if (p == null) return all.get(all.size() - 1);
        if (!all.contains(p)) throw new ApiError("No hay información de ventas para el periodo " + p);
        return p;
    }

    /** Per supplier: {cuota, venta, clientes}, from the seeded sales plus the approved orders of the period. */
    private Map<String, BigDecimal[]> bySupplier(List<Vendedor> vs, String periodo) {
        Set<String> codes = vs.stream().map(v -> v.codigo).collect(Collectors.toSet());
        Map<String, BigDecimal[]> out = new LinkedHashMap<>();
        for (String pr : st.proveedores.keySet()) out.put(pr, new BigDecimal[] {money(BigDecimal.ZERO), money(BigDecimal.ZERO), BigDecimal.ZERO});
        for (Venta v : st.s.ventas) {
            if (!v.periodo.equals(periodo) || !codes.contains(v.vendedor)) continue;
            v.proveedores.forEach((pr, x) -> {
                BigDecimal[] t = out.get(pr);
                t[0] = t[0].add(x[0]);
                t[1] = t[1].add(x[1]);
                t[2] = t[2].add(x[2]);
            });
        }
        Map<String, Set<String>> nuevos = new HashMap<>();
        for (Pedido p : st.s.pedidos) {
            if (!codes.contains(p.vendedor) || !Store.APROBADOS.contains(p.estado) || !periodOf(p.fecha).equals(periodo)) continue;
            for (Linea l : p.detalle) {
                BigDecimal[] t = out.get(l.producto.proveedor);
                t[1] = t[1].add(l.total);
                nuevos.computeIfAbsent(l.producto.proveedor, k -> new HashSet<>()).add(p.cliente);
            }
        }
        nuevos.forEach((pr, set) -> out.get(pr)[2] = out.get(pr)[2].add(BigDecimal.valueOf(set.size())));
        return out;
    }

    private static BigDecimal[] sum(Map<String, BigDecimal[]> bySupplier) {
        BigDecimal[] t = {money(BigDecimal.ZERO), money(BigDecimal.ZERO)};
        for (BigDecimal[] x : bySupplier.values()) {
            t[0] = t[0].add(x[0]);
            t[1] = t[1].add(x[1]);
        }
        return t;
    }

    /** {diasTotales, diasAvance} of a period, Monday to Saturday. */
    private static int[] days(String periodo) {
        YearMonth ym = YearMonth.parse(periodo, Store.PERIOD);
        YearMonth now = YearMonth.now();
        LocalDate until = ym.equals(now) ? LocalDate.now() : ym.isBefore(now) ? ym.atEndOfMonth() : ym.atDay(1).minusDays(1);
        return new int[] {Store.workingDays(ym, ym.atEndOfMonth()), Store.workingDays(ym, until)};
    }

    private Object estadisticaVentas(Req r) {
        List<Vendedor> vs = statSellers(r);
        BigDecimal[] t = sum(bySupplier(vs, period(r, false)));
        return m("cuota", t[0], "venta", t[1], "porcentajeCumplimiento", pct(t[1], t[0]).floatValue());
    }

    private Object estadisticaDetalle(Req r) {
        List<Vendedor> vs = statSellers(r);
        String periodo = period(r, true);
        BigDecimal[] t = sum(bySupplier(vs, periodo));
        int[] d = days(periodo);
        Set<String> codes = vs.stream().map(v -> v.codigo).collect(Collectors.toSet());
        // Customers served: per seller the widest supplier coverage of the seeded sales, plus the
        // distinct customers of the period's orders.
        int atendidos = st.s.ventas.stream().filter(v -> v.periodo.equals(periodo) && codes.contains(v.vendedor))
                .mapToInt(v -> v.proveedores.values().stream().mapToInt(x -> x[2].intValue()).max().orElse(0)).sum();
        Set<String> clientes = new HashSet<>();
        BigDecimal rebotes = money(BigDecimal.ZERO);
        for (Pedido p : st.s.pedidos) {
            if (!codes.contains(p.vendedor) || !periodOf(p.fecha).equals(periodo) || p.estado.equals("A")) continue;
            clientes.add(p.cliente);
            if (p.estado.equals("B")) rebotes = rebotes.add(Store.total(p));
        }
        BigDecimal proyeccion = d[1] == 0 ? money(BigDecimal.ZERO)
                : t[1].multiply(BigDecimal.valueOf(d[0])).divide(BigDecimal.valueOf(d[1]), 2, RoundingMode.HALF_UP);
        BigDecimal ventaTotal = t[1].add(rebotes);
        return m("diasTotales", d[0], "diasAvance", d[1], "diasRestantes", d[0] - d[1], "cuota", t[0], "venta", t[1],
                "necesidad", t[0].subtract(t[1]).max(money(BigDecimal.ZERO)), "porcentajeCumplimiento", pct(t[1], t[0]),
                "proyeccion", proyeccion, "cantidadClientes", atendidos + clientes.size(), "ventaTotal", ventaTotal,
                "rebotes", rebotes, "porcentajeCumplimientoRebotes", pct(rebotes, ventaTotal));
    }

    private Object estadisticaProveedor(Req r) {
        List<Vendedor> vs = statSellers(r);
        String periodo = period(r, true);
        Map<String, BigDecimal[]> sup = bySupplier(vs, periodo);
        BigDecimal[] t = sum(sup);
        int[] d = days(periodo);
        BigDecimal avance = pct(BigDecimal.valueOf(d[1]), BigDecimal.valueOf(d[0]));
        List<Object> rows = new ArrayList<>();
        sup.forEach((pr, x) -> {
            BigDecimal cumplimiento = pct(x[1], x[0]);
            String semaforo = cumplimiento.compareTo(avance) >= 0 ? "VERDE"
                    : cumplimiento.compareTo(avance.multiply(new BigDecimal("0.8"))) >= 0 ? "AMARILLO" : "ROJO";
            rows.add(m("descripcionProveedorCategoria", st.proveedores.get(pr).descripcion, "venta", x[1], "cuota", x[0],
                    "porcentajeCumplimiento", cumplimiento, "semaforizacion", semaforo, "coberturasCliente", x[2].intValue()));
        });
        return m("linealidad", pct(pct(t[1], t[0]), avance), "detalleEstadisticaVentaProveedores", rows);
    }

    // ---------------------------------------------------------------- sellers
    private Supervisor supervisorConMesa(String usuario, String mesa) {
        Supervisor sp = supervisor(usuario);
        if (!sp.mesas.contains(mesa)) throw new ApiError("La mesa " + mesa + " no está asignada al supervisor " + sp.usuario);
        return sp;
    }

    private Object bandejaVendedores(Req r) {
        // The tray opens before a table is chosen: a blank codigoMesa lists every table of the supervisor.
        String mesa = r.q("codigoMesa");
        String usuario = r.need("usuarioSupervisor");
        Supervisor sp = mesa == null ? supervisor(usuario) : supervisorConMesa(usuario, mesa);
        String q = r.q("busqueda");
        List<Object> rows = st.vendedoresDe(sp).stream()
                .filter(v -> mesa == null || v.mesa.equals(mesa))
                .filter(v -> q == null || Store.contains(v.nombre, q) || Store.contains(v.codigo, q) || Store.contains(v.usuario, q))
                .map(this::vendedorEstadisticas).collect(Collectors.toList());
        return page(rows, r);
    }

    /** VendedorEstadisticasResponse: the seller with the counts and amounts of the day's orders. */
    private Map<String, Object> vendedorEstadisticas(Vendedor v) {
        int[] n = new int[3];
        BigDecimal[] monto = {money(BigDecimal.ZERO), money(BigDecimal.ZERO), money(BigDecimal.ZERO)};
        for (Pedido p : st.s.pedidos) {
            if (!p.vendedor.equals(v.codigo) || !today(p.fecha)) continue;
            int k = Store.INGRESADOS.contains(p.estado) ? 0 : Store.APROBADOS.contains(p.estado) ? 1
                    : Store.RECHAZADOS.contains(p.estado) ? 2 : -1;
            if (k < 0) continue;
            n[k]++;
            monto[k] = monto[k].add(Store.total(p));
        }
        return m("usuario", v.usuario, "nombreUsuario", v.nombre, "codigoVendedor", v.codigo,
                "empresa", st.empresaJson(v.empresa), "sede", st.sedeJson(v.sede), "almacen", st.almacenJson(v.almacen),
                "mesa", st.mesaJson(v.mesa), "canal", st.canalJson(v.canal), "division", st.divisionJson(v.division),
                "rutas", v.rutas, "cantidadPedidosIngresados", n[0], "cantidadPedidosAprobados", n[1],
                "cantidadPedidosRechazados", n[2], "estaBloqueado", v.bloqueado, "montoPedidosIngresados", monto[0],
                "montoPedidosAprobados", monto[1], "montoPedidosRechazados", monto[2]);
    }

    private Object vendedoresSupervisor(Req r) {
        String mesa = r.need("codigoMesa");
        Supervisor sp = supervisorConMesa(r.var(0), mesa);
        return st.vendedoresDe(sp).stream().filter(v -> v.mesa.equals(mesa)).map(st::vendedorJson).collect(Collectors.toList());
    }

    /** The six codes of the seller calls: the seller must be the one those codes describe. */
    private Vendedor sellerOf(Req r) {
        Vendedor v = vendedor(r.need("codigoVendedor"));
        String[][] checks = {{"codigoEmpresa", v.empresa}, {"codigoSede", v.sede}, {"codigoCanal", v.canal},
                {"codigoMesa", v.mesa}, {"codigoDivision", v.division}};
        for (String[] c : checks) {
            if (!r.need(c[0]).equals(c[1])) {
                throw new ApiError("El " + c[0] + " " + r.q(c[0]) + " no corresponde al vendedor " + v.nombre);
            }
        }
        return v;
    }

    private Object rutasVendedor(Req r) {
        Vendedor v = sellerOf(r);
        return v.rutas.stream().map(st.rutas::get).map(st::rutaJson).collect(Collectors.toList());
    }

    /** ClienteRutaResponse rows: each local of a customer on the given routes. */
    private List<Object> clientesEnRutas(Vendedor v, List<String> rutas) {
        List<Object> rows = new ArrayList<>();
        for (Cliente c : st.s.clientes) {
            for (Local l : c.locales) {
                if (!rutas.contains(l.ruta)) continue;
                boolean hizoPedido = st.s.pedidos.stream().anyMatch(p -> p.vendedor.equals(v.codigo) && p.cliente.equals(c.codigo)
                        && p.local.equals(l.codigo) && today(p.fecha) && !p.estado.equals("A"));
                rows.add(m("codigo", c.codigo, "nombre", c.nombre, "direccion", l.direccion, "latitud", l.lat,
                        "longitud", l.lon, "hizoPedido", hizoPedido, "codigoRuta", l.ruta));
            }
        }
        return rows;
    }

    private Object clientesVendedor(Req r) {
        Vendedor v = vendedor(r.var(0));
        List<String> pedidas = Store.codes(r.q("codigosRuta"));
        List<String> rutas = pedidas.isEmpty() ? v.rutas : pedidas.stream().filter(v.rutas::contains).collect(Collectors.toList());
        return clientesEnRutas(v, rutas);
    }

    // ---------------------------------------------------------------- tracking map (main API)
    private Object trackingPedidos(Req r) {
        Vendedor v = sellerOf(r);
        return st.s.pedidos.stream().filter(p -> p.vendedor.equals(v.codigo) && today(p.fecha) && !p.estado.equals("A"))
                .sorted(Comparator.comparing((Pedido p) -> p.fecha))
                .map(p -> m("numeroPedido", p.numero, "fechaPedido", Store.fmt(p.fecha),
                        "nombreCliente", st.clientes.get(p.cliente).nombre, "latitud", Double.parseDouble(p.latitud),
                        "longitud", Double.parseDouble(p.longitud), "idRelacion", p.idRelacion))
                .collect(Collectors.toList());
    }

    private Object trackingNoPedidos(Req r) {
        Vendedor v = sellerOf(r);
        List<Object> rows = new ArrayList<>();
        for (NoPedido n : st.s.noPedidos) {
            if (!n.vendedor.equals(v.codigo) || !today(n.fecha)) continue;
            Cliente c = st.clientes.get(n.cliente);
            Local l = Store.local(c, n.local);
            rows.add(m("motivoNoPedido", n.motivo, "nombreCliente", c.nombre, "latitud", l.lat, "longitud", l.lon,
                    "fechaNoPedido", Store.fmt(n.fecha), "idRelacion", n.idRelacion));
        }
        return rows;
    }

    private Object trackingClientes(Req r) {
        Vendedor v = sellerOf(r);
        return clientesEnRutas(v, Store.codes(r.need("codigosRuta")));
    }

    private Object trackingPerimetros(Req r) {
        String empresa = r.need("codigoEmpresa"), sede = r.need("codigoSede");
        List<String> codes = Store.codes(r.need("codigosRuta"));
        List<Object> out = new ArrayList<>();
        for (String c : codes) {
            Ruta ruta = st.rutas.get(c);
            if (ruta != null && ruta.empresa.equals(empresa) && ruta.sede.equals(sede)) out.add(st.rutaJson(ruta));
        }
        return out;
    }
}
