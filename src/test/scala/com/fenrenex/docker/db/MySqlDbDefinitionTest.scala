/*
 * Checks the container definition built by MySqlDbDefinition: its environment variables, port
 * binding, network, name and ready check.
 */
package com.fenrenex.docker.db

import com.fenrenex.wdocker.{DockerNetwork, DockerReadyChecker}
import org.junit.Assert._
import org.junit.Test

class MySqlDbDefinitionTest {

  @Test def describesTheDatabaseContainer(): Unit = {
    val network = DockerNetwork("hnet", Option("192.168.33.0/16"))
    val db = MySqlDbDefinition("db", "shop", "root-pw", "app", "app-pw", 13306, 3307, network)
    assertEquals(Seq("MYSQL_ROOT_PASSWORD=root-pw", "MYSQL_DATABASE=shop", "MYSQL_USER=app", "MYSQL_PASSWORD=app-pw"), db.env)
    // The sixth argument, 13306, becomes the host port, and the seventh, 3307, becomes the
    // container port.
    assertEquals(Map(3307 -> Option(13306)), db.bindPorts.map(p => p._1 -> p._2.hostPort))
    assertEquals((Option(network), Option("db")), (db.networkMode, db.containerName))
    assertEquals(Option(DockerReadyChecker.LogLineContains("[Server] X Plugin ready for connections. Bind-address")), db.readyChecker)
  }
}
