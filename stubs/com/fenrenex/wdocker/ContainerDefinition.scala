// Stand-in for the com.fenrenex.wdocker Docker library, which can't be had here: only the members
// that this project calls. It describes containers and networks; nothing here starts a container.
package com.fenrenex.wdocker

case class ContainerIp(ip: String) {
  // the address's last number, 3 for 192.168.33.3
  def nodeId: Int = ip.split('.').last.toInt

  // the address n further on: 192.168.33.0 + 2 is 192.168.33.2
  def +(n: Int): ContainerIp = {
    val value = ip.split('.').foldLeft(0L)((acc, part) => acc * 256 + part.toInt) + n
    ContainerIp((3 to 0 by -1).map(octet => (value >> (8 * octet)) & 255).mkString("."))
  }
}

case class DockerNetwork(name: String, subnet: Option[String]) {
  // the subnet's address before the "/"
  def baseIp: Option[ContainerIp] = subnet.map(s => ContainerIp(s.split("/")(0)))
}

object DockerNetwork {
  def apply(name: String, subnet: String): DockerNetwork = DockerNetwork(name, Option(subnet))
}

sealed trait DockerReadyChecker

object DockerReadyChecker {
  // ready once the container's log shows a line containing this text
  case class LogLineContains(line: String) extends DockerReadyChecker
}

case class PortBinding(hostPort: Option[Int])

case class ContainerDefinition(image: String,
                               tag: String,
                               containerName: Option[String] = None,
                               imageRepo: Option[String] = None,
                               env: Seq[String] = Nil,
                               bindPorts: Map[Int, PortBinding] = Map(),
                               networkMode: Option[DockerNetwork] = None,
                               ip: Option[ContainerIp] = None,
                               hostname: Option[String] = None,
                               extraHosts: Seq[String] = Nil,
                               readyChecker: Option[DockerReadyChecker] = None) {

  // Adds to the variables already set; one already there is not repeated.
  def withEnv(variables: String*): ContainerDefinition = copy(env = (env ++ variables).distinct)

  def withEnv(variables: Seq[String])(implicit d: DummyImplicit): ContainerDefinition = withEnv(variables: _*)

  // container port -> host port, added to the bindings already set; a port set again takes the new host port
  def withPorts(ports: (Int, Int)*): ContainerDefinition =
    copy(bindPorts = bindPorts ++ ports.map { case (containerPort, hostPort) => containerPort -> PortBinding(Option(hostPort)) })

  def withPorts(ports: Seq[(Int, Int)])(implicit d: DummyImplicit): ContainerDefinition = withPorts(ports: _*)

  def withNetworkMode(network: DockerNetwork): ContainerDefinition = copy(networkMode = Option(network))

  def withIp(containerIp: ContainerIp): ContainerDefinition = copy(ip = Option(containerIp))

  def withHostname(name: String): ContainerDefinition = copy(hostname = Option(name))

  def withExtraHost(hosts: Seq[String]): ContainerDefinition = copy(extraHosts = hosts)

  def withReadyChecker(checker: DockerReadyChecker): ContainerDefinition = copy(readyChecker = Option(checker))
}
