/*
 * Builds a MySQL container definition from credentials, ports and a network, and treats it as
 * ready once the server logs a known startup line.
 */
package com.fenrenex.docker.db

import com.fenrenex.wdocker.DockerReadyChecker._
import com.fenrenex.wdocker._

object MySqlDbDefinition {

  /**
   * Because network comes after the defaulted dbContainerPort, callers who keep port 3306 must
   * pass network by name.
   */
  def apply(containerName:String,
            databaseName: String,
            rootUserPassword: String,
            dbUserName: String,
            dbPassword: String,
            hostPort:Int,
            dbContainerPort: Int = 3306,
            network: DockerNetwork): ContainerDefinition = {
    ContainerDefinition(
      "mysql",
      "latest",
      Option(containerName))
      .withEnv(s"MYSQL_ROOT_PASSWORD=$rootUserPassword",
      s"MYSQL_DATABASE=$databaseName",
      s"MYSQL_USER=$dbUserName",
      s"MYSQL_PASSWORD=$dbPassword")
      .withPorts(dbContainerPort -> hostPort)
      .withNetworkMode(network)
      .withReadyChecker(LogLineContains("[Server] X Plugin ready for connections. Bind-address"))
  }
}
